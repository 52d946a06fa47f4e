/*
 * Starts BackService when this broadcast arrives, unless its static isRunning flag shows it has
 * already run in this process, so the alarms are scheduled again.
 */
package com.sms.tong.festival.free.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 开机自动启动服务
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("comDetail", "comDetail BootCompletedReceiver onReceive !");
		if (!BackService.isRunning) {
			Intent i = new Intent(context, BackService.class);
			context.startService(i);
		}
	}
}
