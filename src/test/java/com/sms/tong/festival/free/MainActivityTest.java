/*
 * Drives MainActivity's launch-time update check against files served by VendorServer from a
 * temporary folder. Each test serves a descriptor and a package file, launches the activity and
 * waits until it either finishes or shows a dialog. It then checks which screen or installer
 * follows and what setting is stored.
 */
package com.sms.tong.festival.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sms.tong.festival.free.ui.SmsSend;
import com.sms.tong.festival.free.util.ConfigCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import phone.Phone;
import phone.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One day in milliseconds, 86,400,000; the last factor is long, so the product is computed as
	 * long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	@Rule
	public TemporaryFolder vendor = new TemporaryFolder();
	private VendorServer server;

	/** Serves the update descriptor and, as the new package, the given file. */
	private void serve(String descriptor, String apk) throws Exception {
		// Both files go under apk/smsfestival as smsfestival_update.txt and smsfestival.apk.
		File dir = new File(vendor.getRoot(), "apk/smsfestival");
		dir.mkdirs();
		Files.write(new File(dir, "smsfestival_update.txt").toPath(), descriptor.getBytes());
		Files.copy(Paths.get(apk), new File(dir, "smsfestival.apk").toPath());
		server = new VendorServer(vendor.getRoot());
	}

	/**
	 * Stops the server started by serve; tests that never call serve, or stop it themselves, leave
	 * it null.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private MainActivity launch() throws Exception {
		// Clears earlier dialogs so the wait below cannot see one from a previous launch.
		ShadowAlertDialog.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A launch ends either by finishing into SmsSend or by asking about the update; idleUntil
		// returns false, failing the test, if neither happens.
		assertTrue(Phone.idleUntil(
				() -> main.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null));
		return main;
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper so work posted by the button handler runs before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchOpensSmsSendWhenNoNewerVersion() throws Exception {
		// version_code=1 is not treated as newer, so no dialog appears.
		serve("version_code=1\n", "pom.xml");
		launch();
		assertEquals(SmsSend.class, Phone.follow().getClass());
	}

	@Test
	public void launchOpensSmsSendWhenTheServerIsDown() throws Exception {
		// Nothing is served, so the descriptor fetch fails and launch still goes on to SmsSend.
		launch();
		assertEquals(SmsSend.class, Phone.follow().getClass());
	}

	@Test
	public void updateDownloadsThePackageAndOpensItsInstaller() throws Exception {
		// The build's resource archive is served as the package that should install.
		serve("version_code=2\n", "target/resources.ap_");
		MainActivity main = launch();
		assertEquals("系统更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.pBar.isShowing());
		// The download runs asynchronously; the installer intent appears only once it is done.
		assertTrue(Phone.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "smsfestival.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// Equal length shows the whole file was written to external storage.
		assertEquals(new File("target/resources.ap_").length(), apk.length());
		assertFalse(main.pBar.isShowing());
	}

	@Test
	public void downloadThatIsNotThisAppsPackageOpensSmsSendAndNoInstaller() throws Exception {
		// pom.xml is served in place of a package; after the download the app finishes into
		// SmsSend and starts no installer.
		serve("version_code=2\n", "pom.xml");
		MainActivity main = launch();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Phone.idleUntil(() -> main.isFinishing()));
		assertFalse(main.pBar.isShowing());
		assertEquals(SmsSend.class, Phone.follow().getClass());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void failedDownloadClosesTheProgressAndOpensSmsSend() throws Exception {
		serve("version_code=2\n", "pom.xml");
		MainActivity main = launch();
		// Stopping the server after the dialog has appeared makes the download itself fail.
		server.stop();
		server = null;
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Phone.idleUntil(() -> main.isFinishing()));
		assertFalse(main.pBar.isShowing());
		assertEquals(SmsSend.class, Phone.follow().getClass());
	}

	@Test
	public void cancelRestsTheCheckForSevenDays() throws Exception {
		serve("version_code=2\n", "pom.xml");
		MainActivity main = launch();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		// Cancel stores the current time in milliseconds, as a String, under
		// last_cancel_update_time.
		long cancelled = Long.parseLong(ConfigCenter.getValue(main, "last_cancel_update_time", "0"));
		assertTrue(System.currentTimeMillis() - cancelled < DAY);

		// Within seven days of a cancel, launch skips the check and finishes at once.
		assertTrue(launch().isFinishing());
		// Moving the cancel back seven days puts it at least a week in the past, so the next
		// launch asks again.
		ConfigCenter.setValue(main, "last_cancel_update_time", String.valueOf(cancelled - 7 * DAY));
		assertFalse(launch().isFinishing());
	}
}
