/*
 * Tests how SMSWareHouse refreshes the message store from an XML file on the local vendor server.
 * Starting BackService triggers a download, and firing the daily alarm it schedules triggers more.
 * Each step rewrites the served file, waits for the thread named SMSWareHouse, then reads the
 * store through DataProvider. The assertions fix the rules: a new update time with at least one
 * message replaces the whole store and saves that time. An unchanged time, an empty message list
 * or no server leaves the store as it was.
 */
package com.sms.tong.festival.free.warehouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.service.BackService;
import com.sms.tong.festival.free.util.ConfigCenter;
import com.sms.tong.festival.free.util.Constants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

import phone.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class SMSWareHouseTest {
	@Rule
	public TemporaryFolder vendor = new TemporaryFolder();
	private VendorServer server;
	private Context context = RuntimeEnvironment.getApplication();

	private void serve(String updateTime, String messages) throws Exception {
		// VendorServer maps the request path onto this folder, so this file is served at
		// /apk/smsfestival/SMSWareHouse.xml.
		File dir = new File(vendor.getRoot(), "apk/smsfestival");
		dir.mkdirs();
		Files.write(new File(dir, "SMSWareHouse.xml").toPath(), ("<smswarehouse updateTime=\""
				+ updateTime + "\">" + messages + "</smswarehouse>").getBytes("UTF-8"));
		// The server reads the file on every request, so later calls only rewrite it. JUnit builds
		// a new instance per test, so each test starts at most one server.
		if (server == null) {
			server = new VendorServer(vendor.getRoot());
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Waits for the refresh thread that SMSWareHouse started. */
	private void awaitRefresh() throws InterruptedException {
		// Only live threads are listed, so if the refresh already ended or never started this
		// returns at once; each wait is capped at ten seconds.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("SMSWareHouse".equals(thread.getName())) {
				thread.join(10000);
			}
		}
	}

	private String store() {
		StringBuilder rows = new StringBuilder();
		// Sorting by _id keeps insertion order, so the string can be compared exactly. Each row
		// becomes category:content plus a space, and the last space is trimmed.
		Cursor c = context.getContentResolver().query(DataProvider.URI_SMS_STORE, null, null, null, "_id");
		while (c.moveToNext()) {
			rows.append(c.getString(c.getColumnIndex("category_name"))).append(':')
					.append(c.getString(c.getColumnIndex("content"))).append(' ');
		}
		c.close();
		return rows.toString().trim();
	}

	private void dailyAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only the repeating daily alarm is fired. The main looper then runs what its
			// PendingIntent delivered, before the wait for the refresh that this starts.
			if (alarm.interval == AlarmManager.INTERVAL_DAY) {
				alarm.operation.send();
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		awaitRefresh();
	}

	@Test
	public void firstStartFillsTheStoreAndTheDailyAlarmRefreshesIt() throws Exception {
		serve("20261201090000", "<message category=\"春节\">新春快乐</message>"
				+ "<message category=\"元旦\">元旦快乐</message>");
		Robolectric.buildService(BackService.class).create();
		awaitRefresh();
		assertEquals("春节:新春快乐 元旦:元旦快乐", store());
		assertEquals("20261201090000",
				ConfigCenter.getValue(context, Constants.SMSWAREHOUSE_LOCAL_UPDATE_TIME, ""));

		serve("20261201090000", "<message category=\"中秋节\">中秋快乐</message>");
		// The update time matches the stored one, so the new message must be ignored.
		dailyAlarm();
		assertEquals("春节:新春快乐 元旦:元旦快乐", store());
		serve("20261215090000", "");
		// The time is newer but there are no messages, so the store keeps its rows; the next step
		// passes only if this time was not saved either.
		dailyAlarm();
		assertEquals("春节:新春快乐 元旦:元旦快乐", store());

		serve("20261215090000", "<message category=\"中秋节\">中秋快乐</message>");
		dailyAlarm();
		assertEquals("中秋节:中秋快乐", store());
		assertEquals("20261215090000",
				ConfigCenter.getValue(context, Constants.SMSWAREHOUSE_LOCAL_UPDATE_TIME, ""));
	}

	@Test
	public void unreachableServerKeepsTheSeedMessages() throws Exception {
		String seeds = store();
		// Before any refresh the store holds the nine seed rows, and counting them by spaces
		// assumes no seed text contains one.
		assertEquals(9, seeds.split(" ").length);
		// No vendor server is started in this test, so the download cannot succeed.
		Robolectric.buildService(BackService.class).create();
		awaitRefresh();
		assertEquals(seeds, store());
		assertEquals("", ConfigCenter.getValue(context, Constants.SMSWAREHOUSE_LOCAL_UPDATE_TIME, ""));
	}
}
