/*
 * Runs on each scan alarm and sends every timed task that is due. It reads tasks with timing_flag
 * 1 whose date is not after the end of the current minute, oldest first. For each one it gathers
 * the recipients from the detail table, hands them to SmsHelper.sendMsg and then sets the task's
 * timing_flag to 2. The allowed lateness in minutes comes from ConfigCenter and defaults to 3.
 */
package com.sms.tong.festival.free.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.util.ConfigCenter;
import com.sms.tong.festival.free.util.Constants;
import com.sms.tong.festival.free.util.SmsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本receiver用来发布定时发送任务
 */
public class ScanTaskReceiver extends BroadcastReceiver {
    private static final String TAG = "ScanTaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        Calendar cal = Calendar.getInstance();
        // Moving to second 59 makes any task timed within the current minute count as due, e.g. at
        // 09:00:10 a task for 09:00:40 is sent now rather than on the next scan.
        cal.set(Calendar.SECOND, 59);
        long curTime = cal.getTimeInMillis(); // 当前时间
        String selection = "timing_flag = "
                + 1 + " and date <="
                + curTime;
        Cursor c = context.getContentResolver().query(DataProvider.URI_SMS_TASK, null, selection,
                null, "date asc");
        Log.d(TAG, "smsSendTask: sms count is " + c.getCount());
        // Stays 3 when the stored value cannot be parsed as a number, because the parse exception
        // is swallowed.
        int taskTimeOut = 3; // 任务过期时间 分钟
        try {
            taskTimeOut = Integer.valueOf(ConfigCenter.getValue(context,
                    Constants.TASK_TIME_OUT, "3"));
        } catch (Exception e) {

        }
        Log.d(TAG, "taskTimeOut is " + taskTimeOut);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                List<String> numberList = new ArrayList<String>();
                List<String> nameList = new ArrayList<String>();
                long id = c.getLong(c.getColumnIndex("_id"));
                long date = c.getLong(c.getColumnIndex("date")); // 定时时间
                String msg = c.getString(c.getColumnIndex("body"));
                int type = c.getInt(c.getColumnIndex("type"));
                // Tasks more than taskTimeOut whole minutes late are skipped, e.g. a task 4
                // minutes late with timeout 3 is never sent and its flag stays 1.
                if ((curTime - date) / (1000 * 60) <= taskTimeOut) {
                    // 未过期的任务才发送
                    Cursor cursor = context.getContentResolver().query(
                            DataProvider.URI_SMS_DETAIL, null, "task_id=?",
                            new String[] { String.valueOf(id) }, null);
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            String address = cursor.getString(cursor
                                    .getColumnIndex("address"));
                            String name = cursor.getString(cursor
                                    .getColumnIndex("person"));
                            numberList.add(address);
                            nameList.add(name);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }

                // An empty list means the task was too late or has no recipient rows. Either way
                // it stays unsent with timing_flag 1 and is queried again on every later scan.
                if (!numberList.isEmpty()) {
                    SmsHelper.sendMsg(context, numberList, nameList, msg, type,
                            id);

                    // 修改任务状态为已经发送
                    ContentValues values = new ContentValues();
                    values.put("timing_flag",
                            2); // 已经发送
                    // The task is marked as sent as soon as it is handed off. Results for each
                    // recipient are kept separately, in the status column of the detail table.
                    context.getContentResolver().update(
                            DataProvider.URI_SMS_TASK, values, "_id = ?",
                            new String[] { String.valueOf(id) });

                }

                c.moveToNext();
            }
        }
        c.close();
    }
}
