/*
 * Maps a base layout name to a layout id by appending a suffix picked once at random from ad when
 * the class loads, then looking up the combined name in xmlMap. With the single "_casee" suffix,
 * getLayoutId("list_common") returns R.layout.list_common_casee.
 */
package com.sms.tong.festival.free.util;

import com.sms.tong.festival.free.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdXml {

	private static String[] ad = new String[] { "_casee" };
	/**
	 * Built from ad, so ad must be declared above it, because static fields initialise in textual
	 * order.
	 */
	private static String adKey = getAdKey();
	private static Map<String, Integer> xmlMap = new HashMap<String, Integer>();

	static {
		xmlMap.put("list_common_youmi", R.layout.list_common_youmi);
		xmlMap.put("list_common_casee", R.layout.list_common_casee);
		xmlMap.put("sms_send_casee", R.layout.sms_send_casee);
		xmlMap.put("sms_send_youmi", R.layout.sms_send_youmi);
		xmlMap.put("sms_report_casee", R.layout.sms_report_casee);
		xmlMap.put("sms_report_youmi", R.layout.sms_report_youmi);
	}

	private static String getAdKey() {
		Random ran = new Random();
		return ad[ran.nextInt(ad.length)];
	}

	public static int getLayoutId(String xmlName) {
		xmlName += adKey;
		return xmlMap.get(xmlName);
	}
}
