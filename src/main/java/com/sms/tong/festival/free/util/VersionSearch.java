/*
 * searchParams downloads the update descriptor into a shared static map and getParams reads
 * integers back from it, so searchParams must run first.
 */
package com.sms.tong.festival.free.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the update descriptor, lines of key=value such as version_code=2.
 */
public class VersionSearch {
	private static final String TAG = "VersionSearch";
	/**
	 * Shared by both methods; holds only the pairs of the last fetch.
	 */
	private static Map<String, String> params = new HashMap<String, String>();

	/**
	 * Fetches the descriptor; a failed fetch leaves no values, so every param reads 0.
	 */
	public static void searchParams() {
		// Cleared first so values from an earlier fetch never outlive a failed one.
		params.clear();
		try {
			URL url = new URL(Constants.UPDATE_URL + Constants.UPDATE_REMOTE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(),
					"UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int eq = line.indexOf('=');
					// Lines without '=' or starting with it are skipped; "a=b=c" gives key a and
					// value "b=c".
					if (eq > 0) {
						params.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.v(TAG, "searchParams failed: " + e);
		}
	}

	public static int getParams(String key) {
		try {
			// A missing key passes null, which parseInt rejects with NumberFormatException, so it
			// reads as 0 like a non-numeric value.
			return Integer.parseInt(params.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
