/*
 * Schedules the app's background alarms when the service is created. One broadcast goes to
 * ScanTaskReceiver every minute to send timed tasks that are due, and one goes to SMSWareHouse
 * every day at 9:00. The public static isRunning flag is set in onCreate so BootCompletedReceiver
 * can skip starting the service again. If no local warehouse update time has been stored yet, the
 * warehouse is refreshed at once instead of waiting for the daily alarm.
 */
package com.sms.tong.festival.free.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sms.tong.festival.free.util.ConfigCenter;
import com.sms.tong.festival.free.util.Constants;
import com.sms.tong.festival.free.warehouse.SMSWareHouse;

import java.util.Calendar;

public class BackService extends Service {

	/**
	 * Only ever set to true in the shown code, so once onCreate has run it stays true for the life
	 * of the process.
	 */
	public static boolean isRunning = false;

	// 暂时无用
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		isRunning = true;
		Context context = getApplicationContext();
		// 扫描数据库
		runScanTask(context);
		// 启动短信商店刷新任务
		startRefreshingTask(context);
		// 如果第一次启动直接刷新短信仓库
		String lastUpdatedTime = ConfigCenter.getValue(context,
				Constants.SMSWAREHOUSE_LOCAL_UPDATE_TIME, "");
		// The empty default passed to getValue means this branch runs only while no update time
		// has been saved, that is, before the first refresh.
		if ("".equals(lastUpdatedTime)) {
			Log.i("SMSWareHouse", "Begin to refresh the sms warehouse after installation!");
			SMSWareHouse.refreshSMSWareHouse(context);
		}
	}

	/**
	 * 短信商店刷新任务
	 * 
	 * @param context
	 */
	private void startRefreshingTask(Context context) {
		// 每天上午9点更新
		Calendar c = Calendar.getInstance();
		// If 9:00 today has already passed, the start time lies in the past, so AlarmManager fires
		// the first alarm right away and then repeats every day.
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long every = AlarmManager.INTERVAL_DAY;// 天
		Intent i = new Intent(context, SMSWareHouse.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 1, i, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), every,
				sender);
		
	}

	private void runScanTask(Context mContext) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 1);
		long every = 60 * 1000;// 毫秒
		Intent i = new Intent(mContext, ScanTaskReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 1, i, 0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Clears any scan alarm left from an earlier run, then schedules a fresh one that first
		// fires one minute from now and then repeats every 60 000 ms.
		am.cancel(sender);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), every,
				sender);

	}

}
