/*
 * Checks how ContactsUtil parses a recipient string and how SmsHelper builds an SMS-submit PDU,
 * including the inputs it refuses by returning null.
 */
package com.sms.tong.festival.free.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmsRulesTest {

	@Test
	public void recipientsSplitIntoNumbersAndNames() {
		assertEquals(Arrays.asList("13900000001", "13800000002", "13700000003"),
				ContactsUtil.getNumbers("张三<13900000001>;13800000002；李四<13700000003>；13800000002"));
		assertEquals(0, ContactsUtil.getNumbers(null).size());
		// Names replace bracketed entries and bare numbers stay. Entries are joined with the
		// full-width semicolon, and the trailing separator adds no empty entry.
		assertEquals("张三；13800000002；李四", ContactsUtil.getNames("张三<13900000001>;13800000002；李四<13700000003>;"));
		assertEquals("", ContactsUtil.getNames(null));
	}

	/** Index 11 is the coding after the 11-digit address and PID, index 12 the user data length. */
	@Test
	public void submitPduPacks7BitOrUtf16AndRefusesWhatDoesNotFit() {
		byte[] plain = SmsHelper.getSubmitPdu(null, "13800000002", "Hello", false, null);
		assertEquals(0x01, plain[0]);
		assertEquals(0x10, plain[11]);
		// For 7-bit text the length counts characters, five for Hello, while for UTF-16 it counts
		// bytes, so two characters give four.
		assertEquals(5, plain[12]);
		byte[] chinese = SmsHelper.getSubmitPdu(null, "13800000002", "你好", false, null);
		assertEquals(0x18, chinese[11]);
		assertEquals(4, chinese[12]);
		// Passing a header byte array changes the first octet from 0x01 to 0x41.
		assertEquals(0x41, SmsHelper.getSubmitPdu(null, "13800000002", "Hi", false, new byte[] { 0 })[0]);

		// These texts exceed the 160 7-bit or 70 UTF-16 characters a single message holds, and a
		// null address is refused as well.
		assertNull(SmsHelper.getSubmitPdu(null, "13800000002", "a".repeat(161), false, null));
		assertNull(SmsHelper.getSubmitPdu(null, "13800000002", "你".repeat(71), false, null));
		assertNull(SmsHelper.getSubmitPdu(null, null, "Hello", false, null));
	}
}
