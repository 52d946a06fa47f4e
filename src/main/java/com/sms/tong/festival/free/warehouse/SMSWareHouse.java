/*
 * Replaces the message store with the remote SMSWareHouse.xml whenever its updateTime differs from
 * the one saved in ConfigCenter. A broadcast or a direct call starts a background thread that
 * downloads and parses the whole document and checks the time. It then deletes every store row and
 * inserts one per message element before saving the new time.
 */
package com.sms.tong.festival.free.warehouse;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.util.ConfigCenter;
import com.sms.tong.festival.free.util.Constants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Refreshes the message store from the vendor's SMSWareHouse.xml: a root element whose updateTime
 * attribute dates the file, holding message elements with a category attribute.
 */
public class SMSWareHouse extends BroadcastReceiver {
	private static final String TAG = "SMSWareHouse";

	@Override
	public void onReceive(Context context, Intent intent) {
		refreshSMSWareHouse(context);
	}

	/**
	 * Runs on its own thread; any failure keeps the store and the stored update time.
	 */
	public static void refreshSMSWareHouse(final Context context) {
		// Network reads have to stay off the main thread, where onReceive runs.
		new Thread(TAG) {
			public void run() {
				try {
					refresh(context);
				} catch (Exception e) {
					Log.e(TAG, "refresh failed: " + e);
				}
			}
		}.start();
	}

	private static void refresh(Context context) throws Exception {
		InputStream in = new URL(Constants.SMSWAREHOUSE_URL).openStream();
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement();
		} finally {
			in.close();
		}
		String updateTime = root.getAttribute(Constants.SMSWAREHOUSE_REMOTE_UPDATE_TIME);
		// Only validates the format: a missing attribute reads as "", which fails to parse, and
		// the ParseException stops the refresh before anything is deleted.
		new SimpleDateFormat(Constants.yyyyMMddHHmmss).parse(updateTime);
		NodeList messages = root.getElementsByTagName(Constants.SMSWAREHOUSE_MESSAGE);
		// Nothing changes when the time matches the saved one or there are no message elements, so
		// an empty file never wipes the store.
		if (updateTime.equals(ConfigCenter.getValue(context,
				Constants.SMSWAREHOUSE_LOCAL_UPDATE_TIME, "")) || messages.getLength() == 0) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(DataProvider.URI_SMS_STORE, null, null);
		for (int i = 0; i < messages.getLength(); i++) {
			Element message = (Element) messages.item(i);
			ContentValues values = new ContentValues();
			values.put("category_name", message.getAttribute(Constants.SMSWAREHOUSE_CATEGORY));
			values.put("content", message.getTextContent().trim());
			resolver.insert(DataProvider.URI_SMS_STORE, values);
		}
		// Saved only after every insert, so a run that throws earlier leaves the old time and the
		// next run repeats the whole refresh.
		ConfigCenter.setValue(context, Constants.SMSWAREHOUSE_LOCAL_UPDATE_TIME, updateTime);
		Log.i(TAG, "sms warehouse refreshed, updateTime=" + updateTime);
	}
}
