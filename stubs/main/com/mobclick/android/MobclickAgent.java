package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics service's client library, which is not rebuilt here: the app's
 * calls to it do nothing.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
