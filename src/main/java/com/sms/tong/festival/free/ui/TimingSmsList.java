/*
 * Lists every row of the task table, newest in_date first, showing recipients and body, and opens
 * SmsReportList for a tapped row with that row's _id as its id extra.
 */
package com.sms.tong.festival.free.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.sms.tong.festival.free.R;
import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.util.AdXml;

/**
 * The history of send tasks, newest first; a row opens that task's report.
 */
public class TimingSmsList extends Activity {
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AdXml.getLayoutId("list_common"));
		lv = (ListView) findViewById(R.id.lv);
		Cursor c = getContentResolver().query(DataProvider.URI_SMS_TASK, null, null, null,
				"in_date desc");
		// The activity manages the cursor, so it is deactivated and closed along with the
		// activity.
		startManagingCursor(c);
		lv.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { "names", "body" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		// A zero (transparent) cache colour hint stops the list painting a solid colour behind
		// rows while scrolling.
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(TimingSmsList.this, SmsReportList.class);
				// For a cursor adapter the id is the row's _id; it goes out as a String, the form
				// SmsSendTest reads with getStringExtra.
				i.putExtra("id", String.valueOf(id));
				startActivity(i);
			}
		});
	}
}
