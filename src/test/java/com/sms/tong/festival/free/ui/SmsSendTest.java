/*
 * Exercises SmsSend end to end under Robolectric: composing and sending, the per-recipient rows of
 * the task and detail tables, and radio answers that update their status. It also covers timed
 * tasks fired by the minute alarm, the report and history screens, flash SMS limits and the
 * contact picker. Tests read the database through the content provider and check sends through the
 * shadow of the default SmsManager.
 */
package com.sms.tong.festival.free.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sms.tong.festival.free.R;
import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.service.BackService;
import com.sms.tong.festival.free.service.ScanTaskReceiver;
import com.sms.tong.festival.free.ui.config.SmsTimeoutSet;
import com.sms.tong.festival.free.ui.tab.ContactSelect;
import com.sms.tong.festival.free.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import phone.ContactsStandIn;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SmsSendTest {
	private Context context;

	@Before
	public void freshProcess() {
		// The flag is static, so it is reset to start each test as if BackService were not
		// running.
		BackService.isRunning = false;
		context = RuntimeEnvironment.getApplication();
		// Tests that expect no send read these params as null, so leftovers from an earlier test
		// must go.
		radio().clearLastSentTextMessageParams();
		radio().clearLastSentMultipartTextMessageParams();
	}

	private SmsSend open() throws Exception {
		SmsSend send = Robolectric.buildActivity(SmsSend.class).setup().get();
		Phone.startServices();
		return send;
	}

	private void type(Activity activity, String numbers, String body) {
		((EditText) activity.findViewById(R.id.txt_numbers)).setText(numbers);
		((EditText) activity.findViewById(R.id.content)).setText(body);
	}

	private void sendNow(SmsSend send, String numbers, String body) {
		type(send, numbers, body);
		Phone.tap(send, R.id.btn_send);
	}

	/**
	 * The shadow records the last single and multipart sends.
	 */
	private ShadowSmsManager radio() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Column values of the rows matching the selection, in _id order. */
	private List<String> column(android.net.Uri uri, String column, String selection) {
		// Rows come back in _id order; selection is a raw where clause such as "task_id=3", or
		// null for all rows.
		List<String> values = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(uri, null, selection, null, "_id");
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return values;
	}

	@Test
	public void sendNowWritesTaskSendsPerRecipientAndOpensReport() throws Exception {
		SmsSend send = open();
		// Recipients are separated by the full-width "；" and may be a bare number or name<number>.
		sendNow(send, "13800000002；张三<13900000001>", "[姓名]，新年快乐");

		List<String> taskIds = column(DataProvider.URI_SMS_TASK, "_id", null);
		assertEquals(1, taskIds.size());
		// One detail row per recipient, in the order typed, linked to the task by task_id.
		assertEquals("[13800000002, 13900000001]",
				column(DataProvider.URI_SMS_DETAIL, "address", "task_id=" + taskIds.get(0)).toString());
		// Status 1 means handed to the radio and waiting for its answer.
		assertEquals("[1, 1]", column(DataProvider.URI_SMS_DETAIL, "status", null).toString());
		// The task URI is notified so screens watching the task table reload.
		assertTrue(shadowOf(context.getContentResolver()).getNotifiedUris().stream()
				.anyMatch(notified -> DataProvider.URI_SMS_TASK.equals(notified.uri)));
		assertEquals("13900000001", radio().getLastSentTextMessageParams().getDestinationAddress());
		// Only the last recipient's message is visible here, with [姓名] replaced by the name from
		// its name<number> entry.
		assertEquals("张三，新年快乐", radio().getLastSentTextMessageParams().getText());
		Intent report = shadowOf(send).getNextStartedActivity();
		assertEquals(SmsReportList.class.getName(), report.getComponent().getClassName());
		// The report opens with the new task's _id as a String extra.
		assertEquals(taskIds.get(0), report.getStringExtra("id"));
	}

	@Test
	public void sendNeedsBodyAndRecipients() throws Exception {
		SmsSend send = open();
		// An empty body is refused with the tip_sms_empty toast.
		sendNow(send, "13800000002", "");
		assertEquals(context.getString(R.string.tip_sms_empty), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Empty recipients are refused as well, but without a toast.
		sendNow(send, "", "新年快乐");
		assertNull(ShadowToast.getLatestToast());
		assertTrue(column(DataProvider.URI_SMS_TASK, "_id", null).isEmpty());
		assertNull(radio().getLastSentTextMessageParams());
	}

	@Test
	public void radioAnswerSetsRecipientStatus() throws Exception {
		SmsSend send = open();
		sendNow(send, "13800000002", "新年快乐");
		// The sent PendingIntent carries the radio's result code; RESULT_OK turns status 1 into 2.
		radio().getLastSentTextMessageParams().getSentIntent().send(context, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[2]", column(DataProvider.URI_SMS_DETAIL, "status", null).toString());
		// A later failure code on the same intent overwrites that with -1.
		radio().getLastSentTextMessageParams().getSentIntent()
				.send(context, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[-1]", column(DataProvider.URI_SMS_DETAIL, "status", null).toString());
	}

	@Test
	public void longBodyGoesOutInParts() throws Exception {
		SmsSend send = open();
		// 71 Chinese characters exceed the 70 that one UCS-2 message holds, so the body goes out
		// as two parts that join back to the original.
		String body = "福".repeat(71);
		sendNow(send, "13800000002", body);
		assertEquals(2, radio().getLastSentMultipartTextMessageParams().getParts().size());
		assertEquals(body, String.join("", radio().getLastSentMultipartTextMessageParams().getParts()));
		// A multipart send is still one recipient row with status 1.
		assertEquals("[1]", column(DataProvider.URI_SMS_DETAIL, "status", null).toString());
	}

	/** Picks the moment in the time dialog that 定时 opens, then presses Save. */
	private void saveTimed(SmsSend send, Calendar at) {
		type(send, "13800000002", "中秋快乐");
		// Choosing 定时 opens the dialog with the date and time pickers.
		Phone.tap(send, R.id.radio_send_timing);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(at.get(Calendar.YEAR),
				at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
		time.setHour(at.get(Calendar.HOUR_OF_DAY));
		time.setMinute(at.get(Calendar.MINUTE));
		// Saving the dialog stores the moment, and the send button then saves the task instead of
		// sending.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.tap(send, R.id.btn_send);
	}

	/** Fires BackService's minute alarm, which runs ScanTaskReceiver. */
	private void minuteAlarm() throws Exception {
		// Looks through every scheduled alarm for the ones whose PendingIntent targets
		// ScanTaskReceiver and fires them.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (ScanTaskReceiver.class.getName().equals(shadowOf(alarm.operation)
					.getSavedIntent().getComponent().getClassName())) {
				alarm.operation.send();
			}
		}
		// Idles so the receiver's broadcast is handled before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timedSendIsSavedAndSentByTheMinuteAlarm() throws Exception {
		SmsSend send = open();
		Calendar now = Calendar.getInstance();
		saveTimed(send, now);
		assertEquals(context.getString(R.string.button_save),
				((android.widget.Button) send.findViewById(R.id.btn_send)).getText().toString());
		// The stored date keeps whole minutes, so the expected time drops seconds and milliseconds
		// and the comparison is in whole seconds.
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		// timing_flag 1 marks a timed task not yet sent.
		assertEquals("[1]", column(DataProvider.URI_SMS_TASK, "timing_flag", null).toString());
		assertEquals(now.getTimeInMillis() / 1000,
				Long.parseLong(column(DataProvider.URI_SMS_TASK, "date", null).get(0)) / 1000);
		assertNull(radio().getLastSentTextMessageParams());
		SmsReportList report = Phone.follow();
		// The report's type text starts with a space for timed tasks.
		assertEquals(" [定时短信]", text(report, R.id.sms_type));
		assertEquals(DateUtil.formatDate(now.getTimeInMillis(), "yyyy-MM-dd HH:mm"),
				text(report, R.id.sms_send_time));

		// The task is due now, so the first scan sends it and sets timing_flag to 2.
		minuteAlarm();
		assertEquals("13800000002", radio().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("[2]", column(DataProvider.URI_SMS_TASK, "timing_flag", null).toString());
	}

	@Test
	public void lateTaskIsSentOnlyWithinTheTimeoutSetInSettings() throws Exception {
		SmsSend send = open();
		Calendar late = Calendar.getInstance();
		// The task is saved ten minutes in the past.
		late.add(Calendar.MINUTE, -10);
		saveTimed(send, late);
		// Ten minutes late is beyond the default task_time_out, so the scan leaves the task
		// unsent.
		minuteAlarm();
		assertEquals("[1]", column(DataProvider.URI_SMS_TASK, "timing_flag", null).toString());
		assertNull(radio().getLastSentTextMessageParams());

		shadowOf(send).clickMenuItem(R.id.menu_settings);
		SmsTimeoutSet settings = Phone.follow();
		((EditTextPreference) settings.findPreference("task_time_out")).setText("15");
		// The 15 typed into task_time_out covers the 10-minute delay, so this scan sends it.
		minuteAlarm();
		assertEquals("[2]", column(DataProvider.URI_SMS_TASK, "timing_flag", null).toString());
		assertEquals("13800000002", radio().getLastSentTextMessageParams().getDestinationAddress());
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The status text of the report's row, as its list shows it. */
	private String status(SmsReportList report, int row) {
		ListView lv = (ListView) report.findViewById(R.id.lv);
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.status))
				.getText().toString();
	}

	@Test
	public void reportShowsTaskAndRefreshesStatuses() throws Exception {
		SmsSend send = open();
		sendNow(send, "张三<13900000001>", "新年快乐");
		SmsReportList report = Phone.follow();
		assertEquals("普通短信", text(report, R.id.sms_type));
		// The send time is shown to the minute as yyyy-MM-dd HH:mm.
		assertTrue(text(report, R.id.sms_send_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("新年快乐", text(report, R.id.msg));
		ListView lv = (ListView) report.findViewById(R.id.lv);
		assertEquals("张三", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.name)).getText());
		// Status 1 reads 已发送等待结果, and with no failed recipient the resend button stays hidden.
		assertEquals("已发送等待结果", status(report, 0));
		assertFalse(report.findViewById(R.id.btn_resend).isShown());

		radio().getLastSentTextMessageParams().getSentIntent().send(context, Activity.RESULT_OK, null);
		// The report refreshes on its own, so the test polls until the row reads 发送成功.
		assertTrue(Phone.idleUntil(() -> "发送成功".equals(status(report, 0))));
	}

	@Test
	public void reportKeepsRefreshingAfterAPauseAndKeepsItsPlace() throws Exception {
		SmsSend send = open();
		StringBuilder numbers = new StringBuilder();
		// Thirty recipients, 13800000010 through 13800000039, each followed by "；".
		for (int i = 10; i < 40; i++) {
			numbers.append("138000000").append(i).append("；");
		}
		sendNow(send, numbers.toString(), "新年快乐");
		// The report is built from the intent SmsSend started, so the test holds its controller
		// and can cycle its lifecycle.
		ActivityController<SmsReportList> shown = Robolectric.buildActivity(SmsReportList.class,
				shadowOf(send).getNextStartedActivity()).setup();
		SmsReportList report = shown.get();
		ListView lv = (ListView) report.findViewById(R.id.lv);
		// Row 10 is scrolled to the top before the pause, to check that the position survives the
		// restart and the refresh.
		lv.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, lv.getFirstVisiblePosition());
		shown.pause().stop().restart().start().resume();

		radio().getLastSentTextMessageParams().getSentIntent().send(context, Activity.RESULT_OK, null);
		// Row 29 is the last recipient, the one the last-sent params belong to.
		assertTrue(Phone.idleUntil(() -> "发送成功".equals(status(report, 29))));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, lv.getFirstVisiblePosition());
	}

	@Test
	public void resendSendsAgainToTheFailedRecipients() throws Exception {
		SmsSend send = open();
		sendNow(send, "张三<13900000001>；李四<13800000002>", "[姓名]，新年快乐");
		SmsReportList report = Phone.follow();
		// Only the last recipient, row 1, fails; row 0 stays at status 1.
		radio().getLastSentTextMessageParams().getSentIntent()
				.send(context, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		assertTrue(Phone.idleUntil(() -> "发送失败".equals(status(report, 1))));
		assertTrue(report.findViewById(R.id.btn_resend).isShown());
		// Cleared so the next params can only come from the resend.
		radio().clearLastSentTextMessageParams();

		Phone.tap(report, R.id.btn_resend);
		// Resend goes only to the failed recipient, with its own name put in.
		assertEquals("13800000002", radio().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("李四，新年快乐", radio().getLastSentTextMessageParams().getText());
		// Both rows read 1 again: row 0 never got an answer and row 1 is waiting once more.
		assertEquals("[1, 1]", column(DataProvider.URI_SMS_DETAIL, "status", null).toString());
	}

	@Test
	public void historyListsTasksNewestFirstAndOpensTheirReport() throws Exception {
		SmsSend send = open();
		sendNow(send, "13800000002", "一");
		sendNow(send, "13800000003", "二");
		// The first task has the smaller _id.
		String firstId = column(DataProvider.URI_SMS_TASK, "_id", null).get(0);
		// Drops the two report intents the sends started, so the menu's intent is the next one.
		shadowOf(send).getNextStartedActivity();
		shadowOf(send).getNextStartedActivity();
		shadowOf(send).clickMenuItem(R.id.menu_timing_sms_list);
		assertEquals(TimingSmsList.class.getName(),
				shadowOf(send).getNextStartedActivity().getComponent().getClassName());

		Phone.tap(send, R.id.btn_history);
		TimingSmsList history = Phone.follow();
		ListView lv = (ListView) history.findViewById(R.id.lv);
		// Row 1 is the older task, as the history lists newest first.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("一", ((TextView) row.findViewById(android.R.id.text2)).getText());
		// The click passes the row's _id, which the history hands on to the report.
		lv.performItemClick(row, 1, lv.getAdapter().getItemId(1));
		SmsReportList report = Phone.follow();
		assertEquals(firstId, report.getIntent().getStringExtra("id"));
		assertEquals("一", text(report, R.id.msg));
	}

	@Test
	public void composeHelpersInsertNameKeepAndResetRecipients() throws Exception {
		ActivityController<SmsSend> first = Robolectric.buildActivity(SmsSend.class).setup();
		type(first.get(), "13800000002", "新年快乐");
		((EditText) first.get().findViewById(R.id.content)).setSelection(2);
		// With the cursor after the second character, the insertion turns 新年快乐 into 新年[姓名]快乐.
		Phone.tap(first.get(), R.id.btn_insert_name);
		assertEquals("新年[姓名]快乐", text(first.get(), R.id.content));
		// Pausing keeps the recipients, so a new SmsSend shows them again.
		first.pause();

		ActivityController<SmsSend> second = Robolectric.buildActivity(SmsSend.class).setup();
		assertEquals("13800000002", text(second.get(), R.id.txt_numbers));
		Phone.tap(second.get(), R.id.btn_reset);
		assertEquals("", text(second.get(), R.id.txt_numbers));
		// After Reset and another pause, the kept recipients are empty.
		second.pause();
		assertEquals("", text(open(), R.id.txt_numbers));
	}

	@Test
	public void flashSmsCounterAndLengthLimits() throws Exception {
		SmsSend send = open();
		type(send, "13800000002", "福".repeat(71));
		((RadioButton) send.findViewById(R.id.radio_flash_sms)).setChecked(true);
		// Flash mode allows a single message only: 71 Chinese characters overflow it and the send
		// is refused with a toast.
		Phone.tap(send, R.id.btn_send);
		assertEquals(context.getString(R.string.tip_content_overflow), ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.content)).setText("a".repeat(141));
		// Plain letters count against 140: 141 of them show as 141/140 and are refused too.
		assertEquals("141/140", text(send, R.id.tips_length));
		ShadowToast.reset();
		Phone.tap(send, R.id.btn_send);
		assertEquals(context.getString(R.string.tip_content_overflow), ShadowToast.getTextOfLatestToast());
		assertTrue(column(DataProvider.URI_SMS_TASK, "_id", null).isEmpty());

		((EditText) send.findViewById(R.id.content)).setText("福".repeat(60));
		// Chinese text counts against 70, and 60 characters fit.
		assertEquals("60/70", text(send, R.id.tips_length));
		assertTrue(send.findViewById(R.id.tips_length).isShown());
		Phone.tap(send, R.id.btn_send);
		// Task type 1 records flash mode, and the text goes out unsplit.
		assertEquals("[1]", column(DataProvider.URI_SMS_TASK, "type", null).toString());
		assertEquals("福".repeat(60), radio().getLastSentTextMessageParams().getText());
	}

	@Test
	public void flashSmsThatCannotBeSentOnAnOldPlatformIsMarkedFailed() throws Exception {
		// Pretends the platform is SDK 4; the finally block restores the static field so later
		// tests see the real version.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "4");
		try {
			SmsSend send = open();
			((RadioButton) send.findViewById(R.id.radio_flash_sms)).setChecked(true);
			// the name makes the 70-character body one character too long for one message
			sendNow(send, "欧阳娜娜娜<13800000002>", "福".repeat(66) + "[姓名]");
			// The body cannot go out as one flash message, so the recipient is marked -1 at once.
			assertEquals("[-1]", column(DataProvider.URI_SMS_DETAIL, "status", null).toString());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", String.valueOf(Build.VERSION.SDK_INT));
		}
	}

	private void addContacts() {
		// Adds two contacts for the picker and the autocomplete to find.
		ContactsStandIn.register();
		ContactsStandIn.add("李四", "13800000002");
		ContactsStandIn.add("张三", "13900000001");
	}

	/** Opens ContactSelect from the contact button and checks the given rows. */
	private ContactSelect pick(SmsSend send, int... rows) throws Exception {
		Phone.tap(send, R.id.btn_contact);
		ContactSelect select = Phone.follow();
		ListView list = (ListView) select.findViewById(R.id.list);
		for (int row : rows) {
			// Each click toggles the row's check box; the row number doubles as the item id.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		return select;
	}

	@Test
	public void contactPickerFillsAndAppendsRecipients() throws Exception {
		addContacts();
		SmsSend send = open();
		ContactSelect select = pick(send, 0, 1);
		ListView list = (ListView) select.findViewById(R.id.list);
		// Row 0 is the contact with number 13900000001, since the picker sorts by name.
		assertEquals("张三<13900000001>", list.getAdapter().getItem(0));
		Phone.tap(select, R.id.btn_ok);
		Phone.returnResult(send, select);
		// Checked contacts come back joined with "；", in list order.
		assertEquals("张三<13900000001>；李四<13800000002>", text(send, R.id.txt_numbers));

		type(send, "13700000003", "");
		select = pick(send, 1);
		Phone.tap(select, R.id.btn_ok);
		Phone.returnResult(send, select);
		// A returned pick is appended after the existing recipients with "；".
		assertEquals("13700000003；李四<13800000002>", text(send, R.id.txt_numbers));

		select = pick(send);
		// Back sets no result, so the recipients stay as they were.
		select.onBackPressed();
		Phone.returnResult(send, select);
		assertEquals("13700000003；李四<13800000002>", text(send, R.id.txt_numbers));

		select = pick(send, 0);
		Phone.tap(select, R.id.btn_ok);
		Phone.returnResult(send, select);
		assertEquals("13700000003；李四<13800000002>；张三<13900000001>", text(send, R.id.txt_numbers));
	}

	@Test
	public void typingANameOffersMatchingContacts() throws Exception {
		addContacts();
		SmsSend send = open();
		AutoCompleteTextView numbers = (AutoCompleteTextView) send.findViewById(R.id.txt_numbers);
		numbers.setText("张");
		// Filtering runs asynchronously, so the test polls until exactly one contact matches the
		// typed character.
		assertTrue(Phone.idleUntil(() -> numbers.getAdapter().getCount() == 1));
		// The drop-down's popup is a private field, so it is reached by reflection.
		numbers.showDropDown();
		// the user taps the first offer in the drop-down
		((ListPopupWindow) ReflectionHelpers.getField(numbers, "mPopup")).performItemClick(0);
		// Choosing an offer replaces the typed text with the full name<number> entry.
		assertEquals("张三<13900000001>", numbers.getText().toString());
	}

	@Test
	public void helpButtonAndMenuOpenTheHelp() throws Exception {
		SmsSend send = open();
		Phone.tap(send, R.id.btn_help);
		// The help button opens a screen showing the help text; the menu item opens SmsHelp.
		assertTrue(Phone.visibleTexts(Phone.follow()).contains(context.getString(R.string.help)));
		shadowOf(send).clickMenuItem(R.id.menu_help);
		assertEquals(SmsHelp.class, Phone.follow().getClass());
	}
}
