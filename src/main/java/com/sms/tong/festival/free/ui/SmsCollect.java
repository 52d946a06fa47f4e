/*
 * Lists saved greeting texts from the collect table, showing the content column in each row. A tap
 * opens SmsSend with the tapped text. A long press first stores the row id and text in smsId and
 * curBody, and the context menu then uses them to send the text, or to delete the row and reload
 * the list. The activity finishes itself whenever it is paused.
 */
package com.sms.tong.festival.free.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sms.tong.festival.free.R;
import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.util.AdXml;

/**
 * 收藏的祝福短信列表
 */
public class SmsCollect extends Activity {

	private static final int MENU_SEND = Menu.FIRST;
	private static final int MENU_CANCEL_COLLECT = Menu.FIRST + 2;

	private ListView lv;

	/**
	 * Both fields are filled by the list listeners before the context menu reads them, so they
	 * always hold the row pressed last.
	 */
	private String curBody;
	private long smsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AdXml.getLayoutId("list_common"));
		lv = (ListView) findViewById(R.id.lv);

		initList();

		registerForContextMenu(lv);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
					long id) {
				// 短信编号
				smsId = id;
				TextView curView = (TextView) v;
				// 短信内容
				curBody = curView.getText().toString();
				// Returning false leaves the long press unconsumed, so the context menu registered
				// on the list still opens after these fields are set.
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TextView curView = (TextView) v;
				// 短信内容
				curBody = curView.getText().toString();
				Intent i = new Intent(SmsCollect.this, SmsSend.class);
				i.putExtra("sms", curBody);
				startActivity(i);
			}
		});
	}

	private void initList() {
		Cursor c = getContentResolver().query(DataProvider.URI_SMS_COLLECT, null, null,
				null, null);
		startManagingCursor(c);
		// SimpleCursorAdapter needs an _id column, and that value arrives as the id in the
		// listeners, which is why smsId can key the delete.
		ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.text, c,
				new String[] { "content" },
				new int[] { android.R.id.text1 });
		lv.setAdapter(adapter);
		lv.setCacheColorHint(0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_SEND, 0, R.string.label_send);
		menu.add(0, MENU_CANCEL_COLLECT, 0, R.string.label_collect_cancel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		switch (item.getItemId()) {
		case MENU_SEND: {
			Intent intent = new Intent(this, SmsSend.class);
			intent.putExtra("sms", curBody);
			startActivity(intent);
			break;
		}
		case MENU_CANCEL_COLLECT: {
			getApplication()
					.getContentResolver()
					.delete(DataProvider.URI_SMS_COLLECT, "_id=?",
							new String[] { String.valueOf(smsId) });
			// 重新查询数据更新列表
			initList();
			break;
		}

		default:
			break;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Because the activity finishes on every pause, leaving for SmsSend or any other screen
		// removes it from the back stack.
		finish();
	}
}
