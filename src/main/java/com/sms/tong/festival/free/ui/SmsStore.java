/*
 * Shows the stored messages of one category, chosen by the intent's "id" extra, in a list backed
 * by a managed cursor over the store provider. A tap opens SmsSend with the tapped text in the
 * "sms" extra. A long press saves the text in curBody and lets the context menu open, whose
 * entries either send curBody the same way or insert it into the collection provider. The activity
 * finishes itself whenever it is paused.
 */
package com.sms.tong.festival.free.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sms.tong.festival.free.R;
import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.util.AdXml;

public class SmsStore extends Activity {

	private String categoryId;
	private ListView lv;

	private static final int MENU_SEND = Menu.FIRST;
	private static final int MENU_COLLECT = Menu.FIRST + 1;
	/**
	 * Text of the row last tapped or long-pressed; the context-menu handlers read it, so the
	 * long-press listener must set it before a menu item is chosen.
	 */
	private String curBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AdXml.getLayoutId("list_common"));
		lv = (ListView) findViewById(R.id.lv);
		// Used as the category_name bind value in initList, so it has to be read before initList
		// runs.
		categoryId = getIntent().getStringExtra("id");
		initList();
		registerForContextMenu(lv);
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Log.d("SmsStore", "id=" + id);
				// The cast assumes each row from R.layout.text is itself the TextView bound to the
				// content column.
				TextView curView = (TextView) view;
				curBody = curView.getText().toString();
				// Returning false leaves the long click unconsumed, so the registered context menu
				// still opens, and its handlers see the curBody just set.
				return false;
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				TextView curView = (TextView) view;
				curBody = curView.getText().toString();
				Intent i = new Intent(SmsStore.this, SmsSend.class);
				i.putExtra("sms", curBody);
				startActivity(i);
			}
		});
	}

	private void initList() {
		Cursor c = getContentResolver().query(DataProvider.URI_SMS_STORE, null,
				"category_name = ?", new String[] { categoryId }, null);
		// The activity manages this cursor's lifecycle, so it is not closed here.
		startManagingCursor(c);
		ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.text, c,
				new String[] { "content" },
				new int[] { android.R.id.text1 });
		lv.setAdapter(adapter);
		// A transparent cache colour hint keeps the list background from being painted over while
		// scrolling.
		lv.setCacheColorHint(0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_SEND, 0, R.string.label_send);
		menu.add(0, MENU_COLLECT, 0, R.string.label_collect);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		ContentValues values;
		switch (item.getItemId()) {
		case MENU_SEND:
			Intent intent = new Intent(SmsStore.this, SmsSend.class);
			intent.putExtra("sms", curBody);
			startActivity(intent);
			break;
		case MENU_COLLECT:
			// Only the message text is stored in the collection; no category goes with it.
			values = new ContentValues();
			values.put("content", curBody);
			getApplication().getContentResolver().insert(
					DataProvider.URI_SMS_COLLECT, values);
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.tip_collect_success),
					Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing on every pause means that opening SmsSend or leaving the screen ends this
		// activity instead of keeping it on the back stack.
		finish();
	}
}
