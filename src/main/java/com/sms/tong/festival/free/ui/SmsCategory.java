/*
 * Shows a list of SMS categories: a fixed first entry for the user's favourites, followed by each
 * distinct category_name from the SMS store. Tapping the first row opens SmsCollect and any other
 * row opens SmsStore. In both cases the tapped title is passed as the id extra, and the no-history
 * flag keeps the new screen off the back stack.
 */
package com.sms.tong.festival.free.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sms.tong.festival.free.R;
import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.util.AdXml;

import java.util.ArrayList;
import java.util.List;

/**
 * 节日祝福分类
 */
public class SmsCategory extends Activity {
    List<String> list;// 分类标题
    private ListView lv;

    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AdXml.getLayoutId("list_common"));
        lv = (ListView) findViewById(R.id.lv);

        list = new ArrayList<String>();
        // 我的祝福是固定的
        list.add(getResources().getString(R.string.menu_my_favorites));
        // Putting distinct inside the projection asks the store query for each category name only
        // once.
        String[] projection = { "distinct category_name" };
        Cursor cursor = getContentResolver().query(DataProvider.URI_SMS_STORE,
                projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        // Leaves closing the cursor to the activity lifecycle; its rows have already been copied
        // into list.
        startManagingCursor(cursor);
        mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, list);
        lv.setAdapter(mAdapter);
        lv.setCacheColorHint(0);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent i;
                Log.d("SmsCategory", "id=" + id);
                // With an ArrayAdapter the item id equals the row position, so id 0 is always the
                // fixed favourites row and list.get(id) gives the tapped title.
                if (id == 0) { // 我的收藏
                    i = new Intent(SmsCategory.this, SmsCollect.class);
                } else {
                    i = new Intent(SmsCategory.this, SmsStore.class);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.putExtra("id", list.get((int) id));
                startActivity(i);
            }

        });
    }

}
