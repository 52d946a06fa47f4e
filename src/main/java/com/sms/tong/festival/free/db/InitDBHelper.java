/*
 * Writes the built-in greeting messages into the sms_store table of the given database, one row
 * per SMS_STORE entry, taking the category from the first element and the text from the second.
 */
package com.sms.tong.festival.free.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Seed messages of the store, written when the database is created or upgraded.
 */
public class InitDBHelper {

	private static final String[][] SMS_STORE = {
			{ "春节", "[姓名]，新春快乐！祝你在新的一年里身体健康，万事如意。" },
			{ "春节", "爆竹声声辞旧岁，祝你和家人新年大吉，阖家幸福！" },
			{ "春节", "新年到，送你一份好运，愿你事业顺利，天天开心。" },
			{ "元宵节", "元宵佳节，月圆人团圆，祝[姓名]节日快乐！" },
			{ "元宵节", "吃一碗汤圆，赏一轮明月，愿你的日子甜甜蜜蜜。" },
			{ "中秋节", "月到中秋分外明，祝你中秋快乐，阖家团圆！" },
			{ "中秋节", "[姓名]，中秋节快乐！愿明月带去我的问候。" },
			{ "国庆节", "国庆长假，愿你玩得开心，休息得好，国庆快乐！" },
			{ "国庆节", "举国同庆的日子里，祝你和家人幸福安康。" } };

	public static void initData(SQLiteDatabase db) {
		for (String[] sms : SMS_STORE) {
			ContentValues values = new ContentValues();
			values.put("category_name", sms[0]);
			values.put("content", sms[1]);
			// SQLiteDatabase.insert reports an error by returning -1 rather than throwing, so the
			// loop goes on with the next entry.
			db.insert("sms_store", null, values);
		}
	}
}
