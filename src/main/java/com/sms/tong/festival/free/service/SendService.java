/*
 * Holds a receiver that turns SERVICE_ACTION broadcasts into recipient records and sends. The
 * receiver is registered in onCreate and unregistered in onDestroy, so commands are handled only
 * while the service exists. An insert command finds the task row by type and in_date, adds one
 * detail row with status 0 for each non-empty number, and sends at once unless the task is timed.
 * A resend command sends straight away to the given numbers under the given taskId.
 */
package com.sms.tong.festival.free.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.util.SmsHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收件人数据服务
 */
public class SendService extends Service {
	public static final String TAG = "MyService";
	public static final int ACTION_INSERT = 1;
	public static final int ACTION_RESEND = 2;
	public static final String SERVICE_ACTION = "SERVICE_ACTION";

	// 发送广播
	private SendReceiver mReceiver01;

	private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	private ActionReceiver actionReceiver;

	// 发送短信编号和号码
	private Map<String, String> tasks = new HashMap<String, String>();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate()");
		// 动作,插入收件人,重新发送指定收件人
		actionReceiver = new ActionReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(SERVICE_ACTION);
		// From Android 13 the receiver must declare export state; not exported limits
		// SERVICE_ACTION to broadcasts from this app. Before, the signature permission that only
		// this app holds does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, filter1, getPackageName() + ".permission.SERVICE_ACTION", null);
		}
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "@@@@@@@@@ onDestroy()");
		unregisterReceiver(actionReceiver);
		super.onDestroy();
	}

	/**
	 * 接收发送动作
	 * 
	 */
	public class ActionReceiver extends BroadcastReceiver {
		public ActionReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			List<String> numberList = intent.getStringArrayListExtra("numberList");
			String names = intent.getStringExtra("names");
			String msg = intent.getStringExtra("msg");
			int type = intent.getIntExtra("type", 0);
			int timing_flag = intent.getIntExtra("timing_flag", 0);// 默认即刻发送
			long inDate = intent.getLongExtra("in_date", 0);
			long taskId = intent.getLongExtra("taskId", 0);
			// 名称
			String[] nameArray = names.split("；");
			List<String>namesList = Arrays.asList(nameArray);
			switch (intent.getIntExtra("cmd", -1)) {
			case ACTION_INSERT/* 新建普通任务 */: {
				Log.v(TAG, "onReceive do action_insert");
				// 首先选出task_id
				String selection = "type=? and in_date=?";
				String[] selectionArgs = new String[] { String.valueOf(type), String.valueOf(inDate) };
				Cursor c = context.getContentResolver().query(DataProvider.URI_SMS_TASK, null, selection, selectionArgs,
						null);
				// Stays 0 when no task matches, so the detail rows are then stored under task_id
				// 0. If several tasks match, the first row returned is used.
				long _id = 0;
				if (c.moveToFirst()) {
					_id = c.getLong(c.getColumnIndex("_id"));
				}
				c.close();
				for (int i = 0; i < numberList.size(); i++) {
					String number = numberList.get(i);
					String name = "";
					// When there are fewer names than numbers, e.g. three numbers and two names,
					// the third recipient gets an empty name instead of an error.
					try {
						name = nameArray[i];
					} catch (Exception e) {

					}
					// Blank numbers get no detail row, but they stay in numberList and are still
					// passed to sendMsg below.
					if (number == null || "".equals(number)) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("task_id", _id);
					values.put("address", number);// 收信人
					values.put("type", type);
					values.put("status", 0);
					values.put("person", name);
					context.getContentResolver().insert(DataProvider.URI_SMS_DETAIL, values);
				}
				// A timed task is left for the scan alarm, which picks up tasks with timing_flag 1
				// once their date comes due.
				if (timing_flag == 0) {
					// 非定时任务即刻发送
					SmsHelper.sendMsg(getApplicationContext(), numberList,namesList, msg, type, _id);
				}
				break;
			}
			case ACTION_RESEND: {
				// Resend writes no detail rows and uses the taskId extra directly. Control then
				// falls into default, whose break ends the switch.
				SmsHelper.sendMsg(getApplicationContext(), numberList,namesList, msg, type, taskId);
			}
			default: {
				break;
			}
			}
		}
	}
}
