/*
 * Shows the message store as an expandable list, one group per category and one child per message,
 * and hands the tapped message back to the caller. onCreate reads every store row in _id order
 * into a category-keyed map, then flattens it into the parallel groups and children lists the
 * adapter needs. onChildClick indexes the same children list with the adapter's positions to find
 * the text.
 */
package com.sms.tong.festival.free.ui;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.sms.tong.festival.free.R;
import com.sms.tong.festival.free.db.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message store grouped by category; a tapped message is returned in the result intent's
 * action.
 */
public class SmsStoreExpand extends ExpandableListActivity {
	/**
	 * Index i holds the messages of group i; onChildClick relies on this matching the groups list
	 * built in onCreate.
	 */
	private List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LinkedHashMap keeps categories in order of first appearance: rows 春节, 春节, 元宵节 give the
		// groups 春节 then 元宵节.
		Map<String, List<Map<String, String>>> categories = new LinkedHashMap<String, List<Map<String, String>>>();
		Cursor c = getContentResolver().query(DataProvider.URI_SMS_STORE, null, null, null, "_id");
		while (c.moveToNext()) {
			String category = c.getString(c.getColumnIndex("category_name"));
			if (!categories.containsKey(category)) {
				categories.put(category, new ArrayList<Map<String, String>>());
			}
			categories.get(category).add(Collections.singletonMap("content",
					c.getString(c.getColumnIndex("content"))));
		}
		c.close();
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		for (String category : categories.keySet()) {
			groups.add(Collections.singletonMap("category_name", category));
			children.add(categories.get(category));
		}
		// Groups bind category_name and children bind content, each into text1 of its layout.
		setListAdapter(new SimpleExpandableListAdapter(this, groups,
				android.R.layout.simple_expandable_list_item_1, new String[] { "category_name" },
				new int[] { android.R.id.text1 }, children, R.layout.text,
				new String[] { "content" }, new int[] { android.R.id.text1 }));
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// The message text itself becomes the Intent action, which the caller reads back with
		// getAction.
		setResult(RESULT_OK, new Intent(children.get(groupPosition).get(childPosition).get("content")));
		finish();
		return true;
	}
}
