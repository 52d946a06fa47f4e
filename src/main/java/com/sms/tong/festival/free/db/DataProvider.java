/*
 * Exposes the app's SQLite database through a content provider, routing each content URI to one
 * table. A static UriMatcher turns the path of each URI into an integer code, and getType, insert,
 * query, update and delete switch on that code, throwing IllegalArgumentException for anything
 * they do not handle. The nested helper creates the schema and seeds it when the database file is
 * first made, and the provider opens the database in its own onCreate so that this happens at
 * startup. Writes notify observers of the URI they were given, and query ties its cursor to the
 * same URI so those observers can refresh. An insert on the day statistics URI acts as a counter
 * increment rather than a plain row insert.
 */
package com.sms.tong.festival.free.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.sms.tong.festival.free.util.ConfigCenter;
import com.sms.tong.festival.free.util.Constants;

public class DataProvider extends ContentProvider {
	private static final String TAG = "SmsTongDataProvider";
	private static final String DATABASE_NAME = "smstong.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open; the helper below
	 * only changes anything when the old version is 1.
	 */
	private static final int DATABASE_VER = 2;

	// 定义sms表
	private static final String TABLE_NAME_SMS = "sms_report";
	// 定义 敏感人表
	private static final String TABLE_NAME_SECRET_PERSON = "sms_secret_person";
	// 定义任务表
	private static final String TABLE_NAME_SMS_TASK = "sms_task";
	// 定义存储表
	private static final String TABLE_NAME_SMS_STORE = "sms_store";
	// 定义收藏表
	private static final String TABLE_NAME_SMS_COLLECT = "sms_collect";
	// 定义日统计表
	private static final String TABLE_NAME_DAY_STAT = "day_stat";

	/**
	 * Returned by getType for the matched codes; none of these is used when building tables or
	 * URIs.
	 */
	private static final String CONTENT_TYPE_SECRET_PERSON = "com.sms.tong.festival.free/secret_person";
	private static final String CONTENT_TYPE_SMS_TASK = "com.sms.tong.festival.free/sms_task";
	private static final String CONTENT_TYPE_SMS_STORE = "com.sms.tong.festival.free/sms_store";
	private static final String CONTENT_TYPE_SMS_COLLECT = "com.sms.tong.festival.free/sms_collect";
	private static final String CONTENT_TYPE_SMS = "com.sms.tong.festival.free/sms_detail";
	private static final String CONTENT_TYPE_DAY_STAT = "com.sms.tong.festival.free/day_stat";

	// 定义短信数据库表URL
	public static final Uri URI_SMS_DETAIL = Uri
			.parse("content://com.sms.tong.festival.free/sms_detail");
	// 定义短信分类数据库表URL
	public static final Uri URI_SMS_GROUP = Uri
			.parse("content://com.sms.tong.festival.free/sms_group");
	// 定义 敏感联系人Uri
	public static final Uri URI_SECRET_PERSON = Uri
			.parse("content://com.sms.tong.festival.free/secret_person");
	// 定义 任务Uri
	public static final Uri URI_SMS_TASK = Uri
			.parse("content://com.sms.tong.festival.free/sms_task");
	// 定义 分类Uri
	public static final Uri URI_SMS_CATEGORY = Uri
			.parse("content://com.sms.tong.festival.free/sms_category");
	// 定义 存储Uri
	public static final Uri URI_SMS_STORE = Uri
			.parse("content://com.sms.tong.festival.free/sms_store");
	// 定义 收藏Uri
	public static final Uri URI_SMS_COLLECT = Uri
			.parse("content://com.sms.tong.festival.free/sms_collect");
	// 定义 日统计Uri
	public static final Uri URI_DAY_STAT = Uri
			.parse("content://com.sms.tong.festival.free/day_stat");

	// 定义信息明细数据集合
	private static final int SMS_DETAIL = 0;
	// 定义分类数据集合
	private static final int SMS_GROUP = 1;
	// 定义 敏感联系人
	private static final int SECRET_PERSON = 2;
	// 定义 任务
	private static final int SMS_TASK = 3;
	// 定义 分类
	private static final int SMS_CATEGORY = 4;
	// 定义 存储
	private static final int SMS_STORE = 5;
	// 定义 收藏
	private static final int SMS_COLLECT = 6;
	// 定义 日统计
	private static final int DAY_STAT = 7;

	/**
	 * Matches only the exact authority and path registered below, so a URI with an appended row
	 * id, such as the ones insert returns, gets NO_MATCH and is rejected by every method here.
	 */
	private static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.sms.tong.festival.free", "sms_detail",
				SMS_DETAIL);
		sUriMatcher.addURI("com.sms.tong.festival.free", "sms_group",
				SMS_GROUP);
		sUriMatcher.addURI("com.sms.tong.festival.free", "secret_person",
				SECRET_PERSON);
		sUriMatcher.addURI("com.sms.tong.festival.free", "sms_task", SMS_TASK);
		sUriMatcher.addURI("com.sms.tong.festival.free", "sms_category",
				SMS_CATEGORY);
		sUriMatcher.addURI("com.sms.tong.festival.free", "sms_store", SMS_STORE);
		sUriMatcher.addURI("com.sms.tong.festival.free", "sms_collect",
				SMS_COLLECT);
		sUriMatcher.addURI("com.sms.tong.festival.free", "day_stat", DAY_STAT);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Kept so onCreate can write the task timeout setting through ConfigCenter, which needs a
		 * Context.
		 */
		private Context context;

		public DatabaseHelper(Context cx) {
			super(cx, DATABASE_NAME, null, DATABASE_VER);
			this.context = cx;
			Log.i(TAG, "DatabaseHelper DatabaseHelper");
		}

		/**
		 * Runs only when the database file does not exist yet, so the timeout default, the eight
		 * tables and the seed data written by InitDBHelper.initData are set up once; later opens
		 * go through onUpgrade instead.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 首次加载任务的超时时间
			ConfigCenter.setValue(context, Constants.TASK_TIME_OUT, "3");

			Log.v(TAG, "db onCreate begin------------------");
			// 信息表
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE if not exists " + TABLE_NAME_SMS + "(");
			// Declared without AUTOINCREMENT, unlike the other tables, so SQLite may reuse the id
			// of a deleted highest row in sms_report.
			sql.append("_id INTEGER PRIMARY KEY,");
			sql.append("task_id INTEGER,");
			sql.append("address varchar(20),");
			sql.append("person varchar(20),");
			// send time or receive time
			sql.append("date INTEGER,");
			sql.append("status INTEGER,");
			sql.append("type INTEGER,");
			sql.append("subject varchar(50),");
			sql.append("body varchar(100))");
			db.execSQL(sql.toString());

			// 敏感人表
			StringBuffer sql1 = new StringBuffer();
			sql1.append("CREATE TABLE if not exists "
					+ TABLE_NAME_SECRET_PERSON + "(");
			sql1.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql1.append("person_id INTEGER,");
			sql1.append("person_name varchar(30),");
			sql1.append("person_number varchar(30))");
			db.execSQL(sql1.toString());

			// 任务表
			StringBuffer sql2 = new StringBuffer();
			sql2.append("CREATE TABLE if not exists " + TABLE_NAME_SMS_TASK
					+ "(");
			sql2.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql2.append("person_id INTEGER,");
			sql2.append("group_id INTEGER,");
			sql2.append("names varchar(100),");
			sql2.append("body varchar(100),");
			sql2.append("date INTEGER,");
			sql2.append("in_date INTEGER,");
			sql2.append("timing_flag INTEGER,");
			sql2.append("type INTEGER)");
			db.execSQL(sql2.toString());

			// 存储 表 category_name
			StringBuffer sql3 = new StringBuffer();
			sql3.append("CREATE TABLE if not exists " + TABLE_NAME_SMS_STORE
					+ "(");
			sql3.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql3.append("category_name varchar(100),");
			sql3.append("content varchar(100))");
			db.execSQL(sql3.toString());

			// 收藏 表
			StringBuffer sql4 = new StringBuffer();
			sql4.append("CREATE TABLE if not exists "
					+ TABLE_NAME_SMS_COLLECT + "(");
			sql4.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql4.append("content varchar(100))");
			db.execSQL(sql4.toString());

			// 通知分组表
			StringBuffer sql5 = new StringBuffer();
			// This table and sms_group_relation are created by literal name with no matching
			// constant; the sms_group URI reads sms_report, not this table.
			sql5.append("CREATE TABLE if not exists sms_group" + "(");
			sql5.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql5.append("group_name varchar(50))");
			db.execSQL(sql5.toString());

			// 敏感联系人分组关系
			StringBuffer sql6 = new StringBuffer();
			sql6.append("CREATE TABLE if not exists " + "sms_group_relation"
					+ "(");
			sql6.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql6.append("group_id INTEGER,");
			sql6.append("person_id INTEGER)");
			db.execSQL(sql6.toString());

			// 日统计表
			StringBuffer sql7 = new StringBuffer();
			sql7.append("CREATE TABLE if not exists " + TABLE_NAME_DAY_STAT
					+ "(");
			sql7.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql7.append("s_day varchar(8),");
			sql7.append("s_key varchar(30),");
			sql7.append("s_num INTEGER)");
			// s_day and s_key together identify one counter; insert finds and bumps rows by
			// exactly this pair.
			db.execSQL(sql7.toString());

			// 初始化数据库
			InitDBHelper.initData(db);

			Log.v(TAG, "DB init success!------------------------");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only an upgrade from version 1 is handled; from any other old version the schema and
			// data are left unchanged.
			if (oldVersion == 1) {
				// 初始化存储的内容
				StringBuffer sql3 = new StringBuffer();
				// Empties sms_store before InitDBHelper.initData runs again, so after the upgrade
				// the store holds only what that call writes; rows in the other tables are kept.
				sql3.append("delete from " + TABLE_NAME_SMS_STORE);
				db.execSQL(sql3.toString());
				// 初始化数据库
				InitDBHelper.initData(db);
			}

		}

	}

	/**
	 * Created once in onCreate and shared by every query and write method, which each ask it for
	 * the database on each call.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		Log.i("DEMO", "DataProvider>>>onCreate ");
		// create and open database
		mOpenHelper = new DatabaseHelper(getContext());
		// Opening the database here forces the helper's onCreate or onUpgrade to run at provider
		// start instead of on the first client call.
		mOpenHelper.getWritableDatabase();
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Handles five codes; a day_stat, sms_group or sms_category URI falls to the default
		// branch and throws, so those rows cannot be deleted through this provider.
		switch (sUriMatcher.match(uri)) {
		case SMS_DETAIL:
			count = db.delete(TABLE_NAME_SMS, where, whereArgs);
			break;
		// 敏感人删除
		case SECRET_PERSON:
			count = db.delete(TABLE_NAME_SECRET_PERSON, where, whereArgs);
			break;
		// 任务表删除
		case SMS_TASK:
			count = db.delete(TABLE_NAME_SMS_TASK, where, whereArgs);
			break;
		// 存储表删除
		case SMS_STORE:
			count = db.delete(TABLE_NAME_SMS_STORE, where, whereArgs);
			break;
		// 收藏表删除
		case SMS_COLLECT:
			count = db.delete(TABLE_NAME_SMS_COLLECT, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Reached for every matched URI, even when count is 0 and nothing was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * 根据不同的URI，返回不同的Type
	 */
	@Override
	public String getType(Uri uri) {
		Log.i("DEMO", "DataProvider>>> getType");
		String type = null;

		switch (sUriMatcher.match(uri)) {
		case SMS_DETAIL:
			type = CONTENT_TYPE_SMS;
			break;
		// The grouped view reads sms_report, so it reports the same type as the detail URI.
		case SMS_GROUP:
			type = CONTENT_TYPE_SMS;
			break;
		case SECRET_PERSON:
			type = CONTENT_TYPE_SECRET_PERSON;
			break;
		case SMS_TASK:
			type = CONTENT_TYPE_SMS_TASK;
			break;
		case SMS_STORE:
			type = CONTENT_TYPE_SMS_STORE;
			break;
		case SMS_COLLECT:
			type = CONTENT_TYPE_SMS_COLLECT;
			break;
		case DAY_STAT:
			type = CONTENT_TYPE_DAY_STAT;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 when the row cannot be written, so a failed insert
		// still yields a Uri, one that ends in -1.
		long rowId = 0;
		switch (sUriMatcher.match(uri)) {
		case SMS_DETAIL:
			rowId = db.insert(TABLE_NAME_SMS, null, values);
			insertUri = ContentUris.withAppendedId(URI_SMS_DETAIL, rowId);
			break;
		// 敏感人插入
		case SECRET_PERSON:
			rowId = db.insert(TABLE_NAME_SECRET_PERSON, null, values);
			insertUri = ContentUris.withAppendedId(URI_SECRET_PERSON, rowId);
			break;
		// 任务表插入
		case SMS_TASK:
			rowId = db.insert(TABLE_NAME_SMS_TASK, null, values);
			insertUri = ContentUris.withAppendedId(URI_SMS_TASK, rowId);
			break;
		// 存储表插入
		case SMS_STORE:
			rowId = db.insert(TABLE_NAME_SMS_STORE, null, values);
			insertUri = ContentUris.withAppendedId(URI_SMS_STORE, rowId);
			break;
		// 收藏表插入
		case SMS_COLLECT:
			rowId = db.insert(TABLE_NAME_SMS_COLLECT, null, values);
			insertUri = ContentUris.withAppendedId(URI_SMS_COLLECT, rowId);
			break;
		case DAY_STAT:
			// 统计日，更新日统计 更新或者插入
			String day = values.getAsString("s_day");
			String key = values.getAsString("s_key");
			// 先查询出来
			Cursor c = db.query(TABLE_NAME_DAY_STAT, new String[] { "sum(s_num) as s_num" }, " s_day=? and s_key=?",
					new String[] { day, key }, null, null, null);
			// With no stored rows the sum is NULL, and getInt reads it as 0, so the first
			// increment for a pair takes the insert branch below; the outer else is only a
			// fallback for an empty cursor.
			if (c.moveToFirst()) {
				int i = c.getInt(c.getColumnIndex("s_num"));
				if (i > 0) {
					// 更新数据
					ContentValues cv = new ContentValues();
					cv.put("s_day", day);
					cv.put("s_key", key);
					// For example, if one row for the pair holds s_num 4, the sum is 4 and the row
					// is set to 5; if two rows held 2 and 3, both become 6.
					cv.put("s_num", i + 1);
					// This branch leaves insertUri null, so callers get null back whenever an
					// existing counter was bumped instead of a new row being added.
					db.update(TABLE_NAME_DAY_STAT, cv, " s_day=? and s_key=?",
							new String[] { day, key });
				} else {
					// 插入数据
					values.put("s_num", 1);
					rowId = db.insert(TABLE_NAME_DAY_STAT, null, values);
					insertUri = ContentUris.withAppendedId(URI_DAY_STAT, rowId);
				}
			} else {
				// 插入数据
				values.put("s_num", 1);
				rowId = db.insert(TABLE_NAME_DAY_STAT, null, values);
				insertUri = ContentUris.withAppendedId(URI_DAY_STAT, rowId);
			}
			c.close();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Fires for day_stat in both the update and insert branches, so observers of that URI hear
		// about every increment.
		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "DataProvider.query....");
		// Read-only access is enough here; every query uses the same helper and so the same
		// underlying database.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c;
		switch (sUriMatcher.match(url)) {
		case SMS_DETAIL:
			c = db.query(TABLE_NAME_SMS, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case SMS_GROUP:
			// Passing "address" as GROUP BY collapses sms_report to one row per distinct address,
			// so an aggregate in the projection is computed per address.
			c = db.query(TABLE_NAME_SMS, projection, selection, selectionArgs,
					"address", null, sortOrder);
			break;
		// 敏感人查询
		case SECRET_PERSON:
			c = db.query(TABLE_NAME_SECRET_PERSON, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		// 任务表查询
		case SMS_TASK:
			c = db.query(TABLE_NAME_SMS_TASK, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		// 存储表查询
		case SMS_STORE:
			c = db.query(TABLE_NAME_SMS_STORE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		// 收藏表查询
		case SMS_COLLECT:
			c = db.query(TABLE_NAME_SMS_COLLECT, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case DAY_STAT:
			c = db.query(TABLE_NAME_DAY_STAT, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}

		// Observers of this URI are told of changes by the notifyChange calls in insert, delete
		// and update.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// Covers the same five codes as delete; day_stat counters change only through insert, and
		// other URIs throw before any write.
		switch (sUriMatcher.match(uri)) {
		case SMS_DETAIL:
			count = db.update(TABLE_NAME_SMS, values, where, whereArgs);
			break;
		// 敏感人更新
		case SECRET_PERSON:
			count = db.update(TABLE_NAME_SECRET_PERSON, values, where,
					whereArgs);
			break;
		// 任务表更新
		case SMS_TASK:
			count = db.update(TABLE_NAME_SMS_TASK, values, where, whereArgs);
			break;
		// 存储表更新
		case SMS_STORE:
			count = db.update(TABLE_NAME_SMS_STORE, values, where, whereArgs);
			break;
		// 收藏表更新
		case SMS_COLLECT:
			count = db.update(TABLE_NAME_SMS_COLLECT, values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Sent after the switch, so a URI that throws never triggers a notification, while a
		// matched one notifies even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
