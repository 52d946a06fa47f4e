package com.sms.tong.festival.free.ui.config;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sms.tong.festival.free.R;

/**
 * Sets task_time_out, the minutes a timed task may be late and still be sent.
 */
public class SmsTimeoutSet extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.timeout_preferences);
	}
}
