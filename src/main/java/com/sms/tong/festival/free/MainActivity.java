/*
 * Shows a full-screen welcome screen, clears stored contact selections and decides on a background
 * thread whether a newer build should be offered. That thread's result goes through updateHandler,
 * whose message codes drive the rest: either straight on to SmsSend, or a prompt that downloads an
 * APK to external storage under a progress dialog. The download thread reports progress, failure
 * or completion as messages. On completion the file's package name is checked against this app
 * before the installer is launched. pBar is created only in the prompt's confirm button, so the
 * STOP, NEXT and FINISH codes assume a download began there.
 */
package com.sms.tong.festival.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sms.tong.festival.free.ui.SmsSend;
import com.sms.tong.festival.free.util.ConfigCenter;
import com.sms.tong.festival.free.util.Constants;
import com.sms.tong.festival.free.util.DateUtil;
import com.sms.tong.festival.free.util.VersionSearch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
	/**
	 * Application context set in onCreate and passed to the ConfigCenter writes.
	 */
	private Context context;
	/**
	 * Message codes for updateHandler. Background threads send them so that dialog and navigation
	 * work runs on the thread that created the handler.
	 */
	private static final int UPDATE_CHECK = 7;
	private static final int FINISH = 100;
	/**
	 * Created only when the user confirms the update, and each handler branch that touches it
	 * assumes that has happened.
	 */
	public ProgressDialog pBar;
	private static final int STOP = 5;
	private static final int NEXT = 6;
	/**
	 * Written by the check thread before it sends UPDATE_CHECK, which is when doUpdate reads it.
	 */
	private boolean versionUpdate = false;
	private static final int CONTENT_LOAD_FINISH = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置此activity
																// 为全屏
		setContentView(R.layout.main);
		context = this.getApplicationContext();
		LinearLayout bg = (LinearLayout) this.findViewById(R.id.welcome);
		bg.setBackgroundResource(R.drawable.welcome);
		// Ensures the stored "names" and "retContacts" values are empty whenever this screen
		// starts.
		clearAllValues();
		// 开启线程检查更新
		new Thread() {
			public void run() {
				try {
					// The result is stored before the message is sent so that doUpdate sees it; an
					// exception here skips the message.
					versionUpdate = checkUpdate();
					updateHandler.sendEmptyMessage(UPDATE_CHECK);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	private void clearAllValues() {
		// 清空联系人列表
		ConfigCenter.setValue(context, "names", "");
		ConfigCenter.setValue(context, "retContacts", "");
	}

	/**
	 * Built during construction on the main thread, so its messages are handled there and can show
	 * dialogs and start activities.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP:
				pBar.cancel();
				// A failed download falls through to the normal path into SmsSend.
				updateHandler.sendEmptyMessage(CONTENT_LOAD_FINISH);
				break;
			case FINISH:
				pBar.cancel();
				update();
				break;
			case CONTENT_LOAD_FINISH:
				Intent i = new Intent(MainActivity.this, SmsSend.class);
				startActivity(i);
				MainActivity.this.finish();
				break;
			case NEXT:
				// percent is written by the download thread before each NEXT message.
				pBar.setTitle("已下载：" + percent + "%");
				break;
			case UPDATE_CHECK:
				doUpdate();
				break;
			}
		}
	};

	/**
	 * Offers the update if the check found one; otherwise it goes straight to SmsSend and closes
	 * this screen.
	 */
	private void doUpdate() {
		if (versionUpdate) {
			Dialog dialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle("系统更新").setMessage("发现新版本，请更新！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								pBar = new ProgressDialog(MainActivity.this);
								pBar.setTitle("正在下载");
								pBar.setMessage("请稍候...");
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downFile(Constants.UPDATE_URL + "smsfestival.apk");
							}
						})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancelling records the current time, which checkUpdate uses
									// to hold off the next prompt for a week.
									ConfigCenter.setValue(
											context,
											Constants.LAST_CANCEL_UPDATE_TIME,
											String.valueOf(System.currentTimeMillis()));
									updateHandler.sendEmptyMessage(CONTENT_LOAD_FINISH);
								}
							}).create();
			dialog.show();
		} else {
			Intent i = new Intent(MainActivity.this, SmsSend.class);
			startActivity(i);
			MainActivity.this.finish();
		}
	}

	private long percent;

	/**
	 * Returns true only when at least seven days have passed since the last cancel and the remote
	 * version code exceeds the installed one; a missing package yields false.
	 */
	private boolean checkUpdate() {

		PackageManager packageManager = getPackageManager();

		try {
			long curTime = System.currentTimeMillis();
			String curDay = DateUtil.formatDate(curTime, "yyyyMMdd");
			int curDayInt = Integer.valueOf(curDay);
			// Before a fixed cutoff day the check is skipped entirely.
			if (curDayInt < 20110215) {
				Log.v(TAG, "curDayInt=" + curDayInt
						+ ",skip check update");
				return false;
			}
		
			String last = ConfigCenter.getValue(this,
					Constants.LAST_CANCEL_UPDATE_TIME, "0");
			// With the default "0" this becomes the days since the epoch, so a first run passes
			// the week test.
			long lastTime = Long.valueOf(last);
			// Whole days since the last cancel, e.g. a cancel 691200000 ms ago gives 691200000 /
			// 86400000 = 8 days.
			lastTime = (curTime - lastTime) / (1000 * 3600 * 24);

			
			PackageInfo pkgInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			int curVersion = pkgInfo.versionCode;
			// Fetches the remote parameters before the version code is read from them.
			VersionSearch.searchParams();
			int remoteVersion = VersionSearch.getParams(Constants.VERSION_CODE);
			return (lastTime >= 7) && (curVersion < remoteVersion);/*一周后重新检测更新*/
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * Expects pBar to exist already; it shows the dialog and then streams the URL on a background
	 * thread.
	 */
	void downFile(final String url) {

		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					String contentType = entity.getContentType() != null
							? entity.getContentType().toString() : null;
					// An HTML response is treated as an error page rather than the APK, and it
					// ends the download with STOP.
					if (contentType != null && contentType.indexOf("html") != -1) {
						updateHandler.sendEmptyMessage(STOP);
					} else {
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {

							File file = new File(
									Environment
											.getExternalStorageDirectory(),
									"smsfestival.apk");

							fileOutputStream = new FileOutputStream(file);

							// Copies in 10 KB chunks to external storage, overwriting any earlier
							// file of the same name.
							byte[] buf = new byte[1024 * 10];
							int count = 0;
							int ch = -1;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								// Percent changes only when the server sent a length, e.g. 5120 of
								// 20480 bytes gives 512000 / 20480 = 25.
								if (length > 0) {
									percent = count * 100L / length;
								}
								Log.d("load", percent + "%");
								// Each chunk sends one NEXT message to refresh the dialog title.
								updateHandler.sendEmptyMessage(NEXT);
							}
							is.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}

						// FINISH is sent even when the entity had no content stream.
						updateHandler.sendEmptyMessage(FINISH);
					}
				} catch (IOException e) {
					// Network or file errors close the dialog and continue into SmsSend.
					updateHandler.sendEmptyMessage(STOP);
				}

			}

		}.start();

	}

	/**
	 * Hands the downloaded APK to the system package installer, but only if it carries this app's
	 * package name; otherwise it continues into SmsSend.
	 */
	void update() {
		File apk = new File(Environment.getExternalStorageDirectory(), "smsfestival.apk");
		if (!isUpdateOfThisPackage(apk)) {
			Log.v(TAG, "downloaded file is not an update of " + getPackageName());
			updateHandler.sendEmptyMessage(CONTENT_LOAD_FINISH);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Reads the archive's manifest; an unreadable file gives null and therefore false.
	 */
	private boolean isUpdateOfThisPackage(File apk) {
		PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(
				apk.getAbsolutePath(), 0);
		return archiveInfo != null
				&& getPackageName().equals(archiveInfo.packageName);
	}
}
