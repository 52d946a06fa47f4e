/*
 * Records the outcome of one sent message. The recipient row is found by the task_id and number
 * extras; it gets status 2 on RESULT_OK and -1 for any other result code.
 */
package com.sms.tong.festival.free.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sms.tong.festival.free.db.DataProvider;

public class SendReceiver extends BroadcastReceiver {
    private static final String TAG = "SendReceiver";

    /**
     * Updates every detail row that matches both the task and the number, so a number listed twice
     * in one task gets the same status on both rows.
     */
    private void updateStatus(Context context, long taskId, String number,
            int status) {
        // 更新数据库
        Log.v(TAG, "updateStatus number=" + number);
        ContentValues values = new ContentValues();
        values.put("status", status);
        String where = "task_id=? and address=?";
        String[] selectionArgs = { String.valueOf(taskId), number };
        context.getContentResolver().update(DataProvider.URI_SMS_DETAIL,
                values, where, selectionArgs);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra("number");
        // Falls back to 0 when the extra is missing, so the where clause then looks for task_id 0.
        long taskId = intent.getLongExtra("task_id", 0);
        Log.v(SendService.TAG, "MySendReceiver NUMBER=" + number);
        try {
            // Any exception thrown while updating is swallowed, so a failed write leaves the row's
            // status unchanged.
            switch (getResultCode()) {
            case Activity.RESULT_OK:
                // 短信发送成功
                // 更新数据库
                updateStatus(context, taskId, number,
                        2);
                break;
            default:
                updateStatus(context, taskId, number,
                        -1);
                break;
            }
        } catch (Exception e) {

        }

    }
}
