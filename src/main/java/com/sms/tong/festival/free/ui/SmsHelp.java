/*
 * Shows the static help layout full screen, without a title bar.
 */
package com.sms.tong.festival.free.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.sms.tong.festival.free.R;

/**
 * 短信帮助
 */
public class SmsHelp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_help);
	}

}
