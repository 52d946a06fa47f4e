/*
 * Runs the screen for composing a text message, choosing recipients and picking either immediate
 * or scheduled delivery. Recipients come from typing with contact autocomplete, from the contact
 * picker, or from the value saved on the last pause; the body comes from typing or from the
 * message store screen. On send, the task is written to the DataProvider table and broadcast to
 * the sending service, then the new task's report screen opens. The date and time pickers write
 * into the shared mYear…mMinute fields, and the send handler reads those fields when it builds the
 * scheduled time.
 */
package com.sms.tong.festival.free.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sms.tong.festival.free.R;
import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.service.BackService;
import com.sms.tong.festival.free.service.SendService;
import com.sms.tong.festival.free.ui.config.SmsTimeoutSet;
import com.sms.tong.festival.free.ui.tab.ContactSelect;
import com.sms.tong.festival.free.util.AdXml;
import com.sms.tong.festival.free.util.ConfigCenter;
import com.sms.tong.festival.free.util.ContactsUtil;
import com.sms.tong.festival.free.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsSend extends Activity {
	private Button btnContact;
	private Button btnSend;
	private Button btnInsertName;
	private Button btnStore;
	private Button btnReset;
	private Button btnHelp;
	private EditText txtContent;
	private RadioButton sendNow;
	private RadioButton sendTiming;
	private RadioButton radioSms;
	private RadioButton radioFlashSms;
	private TextView timeSend;
	private AutoCompleteTextView txtNumbers;
	/**
	 * Recipient text: the field's text with contact picker results appended, joined with a
	 * full-width semicolon; it is cleared on reset and on send, and written to the "retContacts"
	 * key on pause.
	 */
	private String retContacts;
	
	private LinearLayout typeLayout;
	
	private TextView tipsLength;
	
	private TextView simError;

	private Button timingSmsList;

	/**
	 * Columns read from the legacy People provider to fill the autocomplete list; the adapter
	 * reads "name" and "number" from them.
	 */
	private static final String[] PEOPLE_PROJECTION = new String[] {
		    "_id",
		    "primary_phone",
		    "type",
			"number",
			"label",
		    "name"};
	private static final String TAG = "SmsSend";
	/**
	 * Request code for the contact picker; its result is appended to retContacts in
	 * onActivityResult.
	 */
	private static final int GET_CONTACTS = 0;
	/**
	 * Request code for the message store screen; its result replaces the body text.
	 */
	private static final int GET_CONTENT = 2;
	
	/**
	 * Scheduled send moment, first set to the current time in onCreate and then overwritten by the
	 * picker listeners; mMonth is zero-based like Calendar.MONTH.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute; 
	private TimePicker timePick;
	private DatePicker datePicker;
	private Context context;
	private static final int DIALOG_TIME_SET = 1;
	
	/**
	 * Name-to-number lookup filled by setMap and read by getNumberListFromMap.
	 */
	private Map<String,String> numberMap = new HashMap<String,String>();
	
	
	/**
	 * When true, a scheduled send updates the row whose _id is curId instead of inserting a new
	 * one.
	 */
	private boolean updateFlag;
	private String curId;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AdXml.getLayoutId("sms_send"));
        
        MobclickAgent.onError(this);
        
		context = getApplicationContext();
		btnContact = (Button)this.findViewById(R.id.btn_contact);
		typeLayout = (LinearLayout)this.findViewById(R.id.layout_type);
		btnSend = (Button)this.findViewById(R.id.btn_send);
		btnInsertName = (Button)this.findViewById(R.id.btn_insert_name);
		btnStore = (Button)this.findViewById(R.id.btn_store);
		btnReset = (Button)this.findViewById(R.id.btn_reset);
		btnHelp = (Button)this.findViewById(R.id.btn_help);
		txtNumbers = (AutoCompleteTextView)this.findViewById(R.id.txt_numbers);
		txtContent = (EditText)this.findViewById(R.id.content);
		sendNow = (RadioButton)this.findViewById(R.id.radio_send_now);
		sendTiming = (RadioButton)this.findViewById(R.id.radio_send_timing);
		
		radioSms = (RadioButton)this.findViewById(R.id.radio_sms);
		radioFlashSms = (RadioButton)this.findViewById(R.id.radio_flash_sms);
		
		timeSend = (TextView)this.findViewById(R.id.send_time);
		simError = (TextView)this.findViewById(R.id.tip_sim_error);
		timingSmsList = (Button)this.findViewById(R.id.btn_history);
		
		tipsLength = (TextView)this.findViewById(R.id.tips_length);
		
	    // Seeds the scheduled time with now; choosing a timed send seeds it again, so a timed send
	    // made before touching the pickers uses the moment it was chosen.
		seedTimeWithNow();
		// the SMS type choice is hidden above API level 4
		if(Integer.parseInt(Build.VERSION.SDK)>4){
			typeLayout.setVisibility(View.GONE);
		}
		
		// The watcher reads radioSms and tipsLength, so it is attached only after those views have
		// been found above.
		txtContent.addTextChangedListener(watcher);
		
		
		initEvent();
		// A body passed in the "sms" extra fills the message box.
		String content = this.getIntent().getStringExtra("sms");
		if(null != content){
			txtContent.setText(content);
		}
		initEditStatus();
		
		this.startService(new Intent(this,SendService.class));
		
        // The static flag starts BackService at most once while it stays true, even if this screen
        // is created several times.
        if(!BackService.isRunning){
        	BackService.isRunning = true;
        	Intent i = new Intent(getApplicationContext(),BackService.class);
        	getApplicationContext().startService(i);
        }
		
	}
	
	/**
	 * Puts the recipient text saved by onPause back into the field; nothing happens when the saved
	 * value is empty.
	 */
	private void initEditStatus(){
		String savedContacts = ConfigCenter.getValue(context, "names", "");
		if(!("".equals(savedContacts))){
			txtNumbers.setText(savedContacts);
		}
	}
	
	private void seedTimeWithNow(){
	    Calendar cal = Calendar.getInstance();       
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		mHour = cal.get(Calendar.HOUR_OF_DAY);
		mMinute = cal.get(Calendar.MINUTE);
	}
	
	private void clearAllValues(){
		ConfigCenter.setValue(context, "names", "");
		ConfigCenter.setValue(context, "retContacts", "");
	}
	
	/**
	 * Returns true only when a recipient and a body are present and, for flash type, the body
	 * fits. Empty recipients fail with no message; an empty body shows a toast.
	 */
	private boolean checkSms(){
		String names = txtNumbers.getText().toString();
		String sms = txtContent.getText().toString();
		if(names==null || names.equals("")){
			return false;
		}else if(sms!=null && sms.length() <= 0){
			//请输入短信内容
			Toast.makeText(context, getResources().getString(R.string.tip_sms_empty), Toast.LENGTH_SHORT).show();
			return false;
		}
		// 0 means a normal SMS and 1 a flash SMS; only flash messages get a length limit here.
		int type = radioSms.isChecked()?0:1;
		if(type == 1){
			// A byte count that differs from the char count means some character takes more than
			// one byte in the default charset. Example: "Hi" is 2 bytes for 2 chars and gets the
			// 140 limit, while a Chinese character takes more than one byte, so the message gets
			// the 70 limit.
			if(sms.getBytes().length!=sms.length()){
				//mixed sms
				if(sms.length() > 70){
					Toast.makeText(context, getResources().getString(R.string.tip_content_overflow), Toast.LENGTH_SHORT).show();
					return false;
				}
			}else{
				//English sms
				if(sms.length() > 140){
					Toast.makeText(context, getResources().getString(R.string.tip_content_overflow), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		return true;
	}
	
	private void initEvent(){
		ContentResolver content = this.getContentResolver();
		// Loads all contacts sorted by name as the starting autocomplete data; later typing goes
		// through the adapter's filter query.
		Cursor cursor = content.query(Contacts.People.CONTENT_URI, PEOPLE_PROJECTION, null, null, "name ASC");
		ContactListAdapter adapter = new ContactListAdapter(this, cursor);
		txtNumbers.setAdapter(adapter);
		btnContact.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(SmsSend.this,ContactSelect.class);
				startActivityForResult(intent, GET_CONTACTS);
			}
		});
		sendNow.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				btnSend.setText(getResources().getString(R.string.button_send));
				timeSend.setVisibility(View.GONE);
			}
		});
		
		sendTiming.setOnClickListener(new View.OnClickListener(){

			// Choosing a timed send shows the time label with the current time, renames the button
			// to save, and opens the time dialog, rebuilt with its pickers at the current time.
			public void onClick(View v) {
				seedTimeWithNow();
				removeDialog(DIALOG_TIME_SET);
				timeSend.setVisibility(View.VISIBLE);
				timeSend.setText(DateUtil.getCurrentDate("yyyy-MM-dd HH:mm"));
				btnSend.setText(getResources().getString(R.string.button_save));
				showDialog(DIALOG_TIME_SET);
			}
		});
		
		timingSmsList.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent i = new Intent(SmsSend.this,TimingSmsList.class);
				startActivity(i);
			}
			
		});
		
		btnInsertName.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Inserts the name placeholder at the caret, or in front of the selection when
				// there is one.
				int cursor = txtContent.getSelectionStart();
				txtContent.getText().insert(cursor, "[姓名]");
			}
		});
		
		btnHelp.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent help = new Intent(SmsSend.this,SmsHelp.class);
				startActivity(help);
			}
			
		});
		btnStore.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
			
				Intent intent = new Intent(SmsSend.this,SmsStoreExpand.class);
				startActivityForResult(intent, GET_CONTENT);
			}
		});
		btnReset.setOnClickListener(new View.OnClickListener(){

			// Clears the recipients both on screen and in stored settings, so the next onCreate
			// does not restore them.
			public void onClick(View v) {
				txtNumbers.setText("");
				retContacts = null;
				ConfigCenter.setValue(context, "names", "");
				ConfigCenter.setValue(context, "retContacts", "");
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Body, type and recipients are read before the fields are cleared below, so the
				// task and broadcast use the values that were typed.
				String sms = txtContent.getText().toString();
				int type = radioSms.isChecked()?0:1;
				String names = txtNumbers.getText().toString();
				if(checkSms()){
					// Splits the recipient text into the phone numbers it holds and the names it
					// holds.
					ArrayList<String> numberList = ContactsUtil.getNumbers(names);
					//需要把名称拆分
					String realNames = ContactsUtil.getNames(names);
					retContacts = null;
					// The recipient field is cleared before clearAllValues, so onPause finds it
					// empty and does not write the recipients back.
					txtNumbers.setText("");
					txtContent.setText("");
					clearAllValues();
					// This timestamp is stored as in_date and later used to find the new row, so
					// it identifies the task.
					long date = System.currentTimeMillis();
					int timingFlag = 0;
					// Immediate sends store no "date" column; timed sends store the chosen moment
					// in epoch milliseconds.
					if(sendNow.isChecked()){
						// now
						timingFlag = 0;
						ContentValues values = new ContentValues();
						values.put("names", realNames);
						values.put("body", sms);
						values.put("in_date", date);
						values.put("type", type);
						values.put("timing_flag", timingFlag);
						context.getContentResolver().insert(DataProvider.URI_SMS_TASK, values);
					}else if(sendTiming.isChecked()){
						//timing
						timingFlag = 1;
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, mYear);
						calendar.set(Calendar.MONTH, mMonth);
						calendar.set(Calendar.DAY_OF_MONTH, mDay);
						calendar.set(Calendar.HOUR_OF_DAY, mHour);
						calendar.set(Calendar.MINUTE, mMinute);
						// Seconds are zeroed because the dialog only picks minutes; milliseconds
						// are left as they were in the current time.
						calendar.set(Calendar.SECOND, 0);

						//store db
						ContentValues values = new ContentValues();
						values.put("names", realNames);
						values.put("body", sms);
						values.put("in_date", date);
						values.put("date", calendar.getTimeInMillis());
						values.put("type", type);
						values.put("timing_flag", timingFlag);
						
						if(updateFlag){
							context.getContentResolver().update(DataProvider.URI_SMS_TASK, values,"_id=?",new String[]{curId});
						}else{
							context.getContentResolver().insert(DataProvider.URI_SMS_TASK, values);
						}
					}
					//放入到发送队列
					Intent cmd = new Intent(SendService.SERVICE_ACTION);
			        cmd.putExtra("cmd", SendService.ACTION_INSERT);
			        cmd.putStringArrayListExtra("numberList", numberList);
			        cmd.putExtra("names", realNames);
			        cmd.putExtra("msg", sms);
			        cmd.putExtra("type", type);
			        cmd.putExtra("in_date", date);
			        cmd.putExtra("timing_flag", timingFlag);
			        sendBroadcast(cmd);
			        
			    	// Finds the task just written by its in_date value and opens its report
			    	// screen; if no row matches, nothing opens.
			    	Cursor idCursor = SmsSend.this.managedQuery(DataProvider.URI_SMS_TASK, null, "in_date="+date, null, null);
			    	if(idCursor.moveToFirst()){
			    		String id = idCursor.getString(idCursor.getColumnIndex("_id"));
			    		Intent i = new Intent(SmsSend.this,SmsReportList.class);
			    		i.putExtra("id", id);
			    		startActivity(i);
			    	}
			        
				}
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == GET_CONTACTS){
			// RESULT_CANCELED means nothing was picked. The picker returns its selection in the
			// intent's action string.
			if(resultCode!=RESULT_CANCELED&&data!=null){
				retContacts = txtNumbers.getText().toString();
				if(retContacts!=null && !"".equals(retContacts)){
					// New picks are appended, e.g. "A；" followed by "B" gives "A；B"; a trailing
					// separator is removed below.
					retContacts = retContacts+"；"+data.getAction();
				}else
					retContacts = data.getAction();
				if(retContacts!=null && retContacts.endsWith("；")){
					retContacts = retContacts.substring(0, retContacts.length()-1);
				}
				txtNumbers.setText(retContacts);
				txtContent.requestFocus();
			}
		}else if(requestCode == GET_CONTENT){
			if(resultCode!=RESULT_CANCELED&&data!=null){
				// The store screen returns the chosen body in the intent action, and it replaces
				// the whole message box.
				String retData = data.getAction();
				txtContent.setText(retData);
			}
		}
	}
	
	/**
	 * Pairs the i-th name with the i-th number from the same recipient text; a number with no
	 * matching name is stored under the empty-string key.
	 */
	private void setMap(String number){
		List<String> list = ContactsUtil.getNumbers(number);
		String[] name = ContactsUtil.getNames(number).split(",");
		List<String> names = Arrays.asList(name);
		for(int i=0;i<list.size();i++){
			String tempNumber = list.get(i);
			String tempName = "";
			if(names.size()>i){
				tempName = names.get(i);
			}
			numberMap.put(tempName, tempNumber);
		}
	}
	
	/**
	 * Looks up the number for each comma-separated name; a name missing from the map adds null to
	 * the list.
	 */
	private ArrayList<String> getNumberListFromMap(String names){
		ArrayList<String> signList = new ArrayList<String>();
		if(names!=null){
			String[] arrayName = names.split(",");
			for(int i=0;i<arrayName.length;i++){
				String tempNumber = numberMap.get(arrayName[i]);
				signList.add(tempNumber);
			}
		}
		return signList;
	}
	
	private TextWatcher watcher = new TextWatcher(){

		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

		// Acts only for flash type. Once the body nears the limit it shows a counter such as
		// "65/70" and caps the field's length. Below the threshold, or for a normal SMS, the cap
		// is lifted, and below it the counter is hidden.
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			Log.d(TAG,"[TextWatcher][onTextChanged]"+s);
			txtContent.setFilters(new InputFilter[0]);
			int type = radioSms.isChecked()?0:1;
			if(type==1){
				String sms = txtContent.getText().toString();
				if(sms.getBytes().length!=sms.length()){
					//mixed sms
					if(sms.length() >= 60){
						tipsLength.setText(sms.length()+"/70");
						tipsLength.setVisibility(View.VISIBLE);
						txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});  
					}else{
						tipsLength.setVisibility(View.GONE);
					}
								
				}else{
					//English sms
					if(sms.length() >= 130){
						tipsLength.setText(sms.length()+"/140");
						tipsLength.setVisibility(View.VISIBLE);
						txtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});  
					}else{
						tipsLength.setVisibility(View.GONE);
					}
				}
			}
		}
		
	};
	
	private void updateTime(){
		// Formats the label as yyyy-MM-dd HH:mm; the month is zero-based, so mMonth 0 is shown as
		// "01".
		timeSend.setText(new StringBuilder().append(mYear).append("-")
	            .append(formateTime(mMonth+1)).append("-").append(formateTime(mDay)).append(" ")
	            .append(formateTime(mHour)).append(":").append(formateTime(mMinute)));
	}
	
	private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener(){
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
			// Years outside 1930–2100, the DatePicker's own last year, show a toast and the stored
			// year is clamped, e.g. picking 2130 stores 2100 while the picker itself is not reset.
			if(year > 2100 || year < 1930){
				Toast.makeText(context, getResources().getString(R.string.tip_time_overflow), Toast.LENGTH_SHORT).show();
			}
			if(year > 2100){
				mYear = 2100;
			}
			if(year < 1930){
				mYear = 1930;
			}
			updateTime();
		}
	};
	
	private TimePicker.OnTimeChangedListener timeChangeListener = new TimePicker.OnTimeChangedListener(){
		// Stores the picked time at once, so the dialog's OK button has nothing left to do.
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTime();
		}
	};
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the date and time dialog; the date picker starts at today and its listener keeps
		// mYear, mMonth and mDay current.
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.time_set, null);
		datePicker = (DatePicker)textEntryView.findViewById(R.id.DatePicker);
		timePick = (TimePicker)textEntryView.findViewById(R.id.timePicker);
		 Calendar cal = Calendar.getInstance();       
	     int year = cal.get(Calendar.YEAR);
		 int month = cal.get(Calendar.MONTH);
		 int day = cal.get(Calendar.DAY_OF_MONTH);
		 datePicker.init(year, month, day, onDateChangedListener);
		 timePick.setOnTimeChangedListener(timeChangeListener);
		 timePick.setIs24HourView(true);
		 
		 AlertDialog alertDialog = null;
		 switch (id) {
		 	// Only DIALOG_TIME_SET builds a dialog; any other id returns null.
		 	case DIALOG_TIME_SET:
		 		alertDialog = new AlertDialog.Builder(this).setTitle(R.string.label_time_set).setView(textEntryView)
                 .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                     // The pickers already wrote their values through the listeners, so OK and
                     // Cancel both keep the last chosen time.
                     public void onClick(DialogInterface dialog, int whichButton) {
                     }
                 })
                 .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                     }
                 })
                 .create();
		 		break;
		 	default:
		}
		return alertDialog;
	}

	/**
	 * Autocomplete adapter that shows and inserts each contact as name<number>.
	 */
	public static class ContactListAdapter extends CursorAdapter implements Filterable {
	    private ContentResolver mContent;

	    public ContactListAdapter(Context context, Cursor c) {
	        super(context, c);
	        mContent = context.getContentResolver();
	    }

	    /**
	     * Both columns are read by name, so the cursor must include "name" and "number"; the
	     * People projection and the full Phones query both do.
	     */
	    private String formatRetString(Cursor cursor){
	    	String name = cursor.getString(cursor.getColumnIndex("name"));
	    	String number = cursor.getString(cursor.getColumnIndex("number"));
	    	return name+"<"+number+">";
	    }
	    
	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        final LayoutInflater inflater = LayoutInflater.from(context);
	        final TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line,
	                parent, false);
	        view.setText(formatRetString(cursor));
	        return view;
	    }
	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	        ((TextView) view).setText(formatRetString(cursor));
	    }
	    @Override
	    public String convertToString(Cursor cursor) {
	        return formatRetString(cursor);
	    }
	    @Override
	    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
	        // A filter provider set on the adapter takes precedence over the built-in name query.
	        if (getFilterQueryProvider() != null) {
	            return getFilterQueryProvider().runQuery(constraint);
	        }

	        StringBuilder buffer = null;
	        String[] args = null;
	        // Prefix match on the upper-cased name: typing "ab" runs UPPER(name) GLOB ? with
	        // "AB*". A null constraint queries every phone row.
	        if (constraint != null) {
	            buffer = new StringBuilder();
	            buffer.append("UPPER(");
	            buffer.append("name");
	            buffer.append(") GLOB ?");
	            args = new String[] { constraint.toString().toUpperCase() + "*" };
	        }

	        return mContent.query(Contacts.Phones.CONTENT_URI, null,
	                buffer == null ? null : buffer.toString(), args, "name");
	    }
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sms_send, menu);
        return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		   // Handle item selection
		Intent i = null;
        switch (item.getItemId()) {
            case R.id.menu_timing_sms_list:
                i = new Intent(this,TimingSmsList.class);
                startActivity(i);
                break;
            case R.id.menu_sms_store:
            	Intent intent = new Intent(SmsSend.this,SmsCategory.class);
				startActivity(intent);
                break;
            case R.id.menu_settings:
                Intent set = new Intent(this,SmsTimeoutSet.class);
                startActivity(set);
                break;
            case R.id.menu_help:
                Intent help = new Intent(this,SmsHelp.class);
                startActivity(help);
                break;
            
            default:
                // Any menu id not handled above throws, so new menu items need a case here.
                throw new IllegalArgumentException("Unknown Operator");
        }
        return true;
	}
	
	private static String formateTime(int val){
		// Pads single digits to two places, e.g. 7 gives "07" and 12 stays "12".
		return val>=10?String.valueOf(val):"0"+val;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		Log.v(TAG,"onPause");
		String saveNames = txtNumbers.getText().toString();
		// Saves recipients only when the field is not empty, so a send or reset, which clear the
		// field, leaves nothing to restore.
		if(saveNames!=null && !"".equals(saveNames)){
			ConfigCenter.setValue(context, "names", saveNames);
			ConfigCenter.setValue(context, "retContacts", retContacts);
		}
		
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// Clears the saved settings when the screen is destroyed, so a later launch starts with no
		// restored recipients.
		ConfigCenter.setValue(context, "type", "");
		ConfigCenter.setValue(context, "timingFlag", "");
		ConfigCenter.setValue(context, "date", "");
		ConfigCenter.setValue(context, "names", "");
		ConfigCenter.setValue(context, "retContacts", "");
		((ContactListAdapter) txtNumbers.getAdapter()).changeCursor(null);
		super.onDestroy();
	}
	
}
