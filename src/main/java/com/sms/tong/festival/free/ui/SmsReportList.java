/*
 * Shows one SMS task, looked up by the "id" extra, with its body, type label and time, and lists
 * each recipient row of that task with its send status. onResume starts a Timer whose task posts
 * REFRESH_STATUS to the handler, so initList rebuilds everything on the main thread every few
 * seconds; onPause cancels it. initList also gathers the rows with status -1 into numberList and
 * names, which the resend button broadcasts to the send service. The adapter reads rows straight
 * from a cursor that initList replaces on each refresh.
 */
package com.sms.tong.festival.free.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sms.tong.festival.free.R;
import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.service.SendService;
import com.sms.tong.festival.free.util.AdXml;
import com.sms.tong.festival.free.util.DateUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SmsReportList extends Activity {
	private static final String TAG = "SmsReportList";

	private static final int DIALOG_YES_NO_MESSAGE = 4;

	/** 刷新发送状态 **/
	private static final int REFRESH_STATUS = 2;

	private ListView lv;

	private EfficientAdapter mAdapter;

	private EditText smsMsg;

	private TextView smsSendTime;

	private TextView smsType;

	private Button btnResend;

	private static final int MENU_DEL = 1;
	
	private long curId;

	/**
	 * Kept as a string because it is the query argument for both tables; it is parsed to a long
	 * only for the resend broadcast.
	 */
	private String taskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AdXml.getLayoutId("sms_report"));
		lv = (ListView) findViewById(R.id.lv);
		smsMsg = (EditText) findViewById(R.id.msg);
		smsSendTime = (TextView) findViewById(R.id.sms_send_time);
		smsType = (TextView) findViewById(R.id.sms_type);
		btnResend = (Button) findViewById(R.id.btn_resend);
		// The caller must pass the task's _id as the "id" extra; every query below filters on it.
		taskId = getIntent().getStringExtra("id");
		lv.setCacheColorHint(0);
		initList();
		btnResend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// numberList is never null here, because onCreate runs initList before the button
				// can be clicked.
				if (!numberList.isEmpty()) {
					Intent out = new Intent(SendService.SERVICE_ACTION);
					out.putExtra("cmd", SendService.ACTION_RESEND);
					out.putStringArrayListExtra("numberList", numberList);
					out.putExtra("msg", msg);
					out.putExtra("names", names);
					out.putExtra("type", type);
					out.putExtra("taskId", Long.valueOf(taskId));
					sendBroadcast(out);
				}
				// Refreshes at once instead of waiting for the next timer tick.
				initList();
			}
		});
	}
	
	private Timer timer;

	private void initList() {
		Log.v(TAG, "initList");
		Cursor cursor=getContentResolver().query(DataProvider.URI_SMS_TASK, null, "_id=?", new String[]{taskId}, null);
		String labelType;
		String labelTime;
		if(cursor.moveToFirst()) {
			msg = cursor.getString(cursor.getColumnIndex("body"));
			names=cursor.getString(cursor.getColumnIndex("names"));
			long inDate=cursor.getLong(cursor.getColumnIndex("in_date"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			type = cursor.getInt(cursor.getColumnIndex("type"));
			int timing_flag=cursor.getInt(cursor.getColumnIndex("timing_flag"));
			
			// Labels combine: type 1 adds the flash label, and timing_flag 1 or 2 appends the
			// timed label after a space. For example, type 1 with flag 2 shows both labels, while
			// type 0 with flag 0 leaves the label empty, so the plain-SMS label is used.
			labelType="";
			if(type==1){
				labelType = "[闪信]";
			}
			if(timing_flag==1||timing_flag==2)
				labelType+=" [定时短信]";
			
			if("".equals(labelType))
				labelType="普通短信";
			
			// Only flag 1 shows the scheduled date; flag 2 is labelled as timed but shows in_date.
			if(timing_flag==1)//定时短信
				labelTime=DateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
			else
				labelTime=DateUtil.formatDate(inDate, "yyyy-MM-dd HH:mm");
			
			smsMsg.setText(msg);
			smsType.setText(labelType);
			smsSendTime.setText(labelTime);
		}
		cursor.close();
		String selection = "task_id=? ";
		String[] selectionArgs = { taskId };
		// managedQuery ties this cursor to the activity's lifecycle, which is why a later refresh
		// must stop managing it before closing it.
		Cursor c = managedQuery(DataProvider.URI_SMS_DETAIL, null,
				selection, selectionArgs, null);

		if (!c.isClosed()) {
			if (mAdapter == null) {
				mAdapter = new EfficientAdapter(SmsReportList.this, c);
				lv.setAdapter(mAdapter);
			} else {
				// The list keeps its adapter and scroll position; the old rows' cursor is closed.
				stopManagingCursor(mAdapter.cursor);
				mAdapter.cursor.close();
				mAdapter.cursor = c;
				mAdapter.notifyDataSetChanged();
			}
		}
		// The list is rebuilt on each refresh, so a resend covers only the rows that are at -1 at
		// that moment.
		numberList = new ArrayList<String>();
		String selection2 = "task_id=? and status = -1";
		String[] selectionArgs2 = { taskId };
		Cursor temp = getContentResolver().query(DataProvider.URI_SMS_DETAIL, null,
				selection2, selectionArgs2, null);

		if (temp.moveToFirst()) {
			// The resend pairs name i with number i, so it takes the failed rows' names.
			names = "";
			for (; !temp.isAfterLast(); temp.moveToNext()) {
				String address = temp.getString(temp
						.getColumnIndex("address"));
				numberList.add(address);
				names += temp.getString(temp.getColumnIndex("person")) + "；";
			}
			btnResend.setVisibility(View.VISIBLE);
		} else {
			btnResend.setVisibility(View.GONE);
		}
		temp.close();
	}

	private String msg;
	private ArrayList<String> numberList;
	private int type;
	private String names;

	/**
	 * Created as a field while the activity is being constructed on the main thread, so timer
	 * ticks that arrive on the Timer's thread are handled where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_STATUS:
				initList();
				break;
			}
		}
	};

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Cursor cursor;

		private Context context;

		public EfficientAdapter(Context context, Cursor cursor) {
			mInflater = LayoutInflater.from(context);
			this.cursor = cursor;
			this.context = context;
		}

		public int getCount() {
			return cursor.getCount();
		}

		/**
		 * Returns the position itself, not row data.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * The cursor is shared with getView, so each call moves it to the wanted row before
		 * reading.
		 */
		public long getItemId(int position) {
			cursor.moveToPosition(position);
			return cursor.getLong(cursor.getColumnIndex("_id"));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sms_report_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phoneNumber = (TextView) convertView
						.findViewById(R.id.phone_number);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If the cursor is closed or a read throws, the recycled view keeps whatever text it
			// showed before.
			if (cursor != null && !cursor.isClosed())
				try {
					cursor.moveToPosition(position);
					String address = cursor.getString(cursor
							.getColumnIndex("address"));
					String person = cursor.getString(cursor
							.getColumnIndex("person"));
					int status = cursor.getInt(cursor
							.getColumnIndex("status"));
					String msg = "";
					// Status codes map 0, 1, 2 and -1 to waiting, sent-awaiting-result, success
					// and failed. Any other value shows an empty status.
					if (status == 0) {
						msg = "等待发送";
					} else if (status == 1) {
						msg = "已发送等待结果";
					} else if (status == 2) {
						msg = "发送成功";
					} else if (status == -1) {
						msg = "发送失败";
					}
					// A row with no stored person shows an empty name instead of "null".
					if (person == null)
						person = "";
					holder.phoneNumber.setText(address);
					holder.status.setText(msg);
					holder.name.setText(person);
				} catch (Exception e) {

				}

			return convertView;
		}

		static class ViewHolder {
			TextView name;

			TextView phoneNumber;

			TextView status;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(REFRESH_STATUS);
			}
		};
		timer = new Timer();
		// The first refresh comes 2 seconds after resume, and later ones follow every 3 seconds.
		timer.schedule(task, 2 * 1000, 3 * 1000);
	}

	@Override
	public void onPause() {
		// This stops the periodic refresh; onResume starts it again on a new Timer.
		timer.cancel();
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
