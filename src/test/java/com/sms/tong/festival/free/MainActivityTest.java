package com.sms.tong.festival.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sms.tong.festival.free.ui.SmsSend;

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

import phone.Phone;
import phone.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder vendor = new TemporaryFolder();
	private VendorServer server;

	private void serve(String descriptor) throws Exception {
		File dir = new File(vendor.getRoot(), "apk/smsfestival");
		dir.mkdirs();
		Files.write(new File(dir, "smsfestival_update.txt").toPath(), descriptor.getBytes());
		server = new VendorServer(vendor.getRoot());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private MainActivity launch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Phone.idleUntil(
				() -> main.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null));
		return main;
	}

	@Test
	public void launchOpensSmsSendWhenNoNewerVersion() throws Exception {
		serve("version_code=1\n");
		launch();
		assertEquals(SmsSend.class, Phone.follow().getClass());
	}
}
