/*
 * Builds the contact list once in onCreate. The OK handler walks contacts by index and asks the
 * ListView which positions are checked, so the list and the adapter must keep the same order.
 * Leaving by Back sets no result, so the caller gets RESULT_CANCELED.
 */
package com.sms.tong.festival.free.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.sms.tong.festival.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts as name<number> with check boxes; OK returns the checked ones joined
 * with "；" in the result intent's action.
 */
public class ContactSelect extends Activity {
	private ListView list;
	/**
	 * Entries as shown, e.g. "name<13800000002>"; position i here is row i of the list.
	 */
	private List<String> contacts = new ArrayList<String>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_select);
		// Columns are read by position, 0 the name and 1 the number, sorted by name.
		Cursor c = getContentResolver().query(Contacts.Phones.CONTENT_URI,
				new String[] { "name", "number" }, null, null, "name ASC");
		// With no cursor the list is simply empty.
		if (c != null) {
			while (c.moveToNext()) {
				contacts.add(c.getString(0) + "<" + c.getString(1) + ">");
			}
			c.close();
		}
		list = (ListView) findViewById(R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, contacts));
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				StringBuilder ret = new StringBuilder();
				// Positions never checked read as false from the sparse array.
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < contacts.size(); i++) {
					if (checked.get(i)) {
						// The separator goes only before the second and later entries: two checked
						// rows give "a；b", none gives an empty string.
						ret.append(ret.length() > 0 ? "；" : "").append(contacts.get(i));
					}
				}
				// OK always answers RESULT_OK, even with nothing checked.
				setResult(RESULT_OK, new Intent(ret.toString()));
				finish();
			}
		});
	}
}
