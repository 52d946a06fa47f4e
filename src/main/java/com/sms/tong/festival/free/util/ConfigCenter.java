/*
 * Reads and writes String and int settings by key, each call fetching the given context's default
 * SharedPreferences.
 */
package com.sms.tong.festival.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default SharedPreferences, the same store the preference screens
 * write to.
 */
public class ConfigCenter {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setValue(Context context, String key, String value) {
		// commit writes synchronously before returning; its success flag is dropped.
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * A key must be read with the type it was written with; getInt on a value stored as a String
	 * throws ClassCastException.
	 */
	public static int getValue(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
