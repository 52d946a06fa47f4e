/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone and locale,
 * with a new formatter per call.
 */
package com.sms.tong.festival.free.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getCurrentDate(String pattern) {
		return formatDate(System.currentTimeMillis(), pattern);
	}
}
