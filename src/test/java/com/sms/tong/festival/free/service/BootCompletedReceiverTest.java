/*
 * Checks that a boot broadcast starts BackService only while the static BackService.isRunning flag
 * is false.
 */
package com.sms.tong.festival.free.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

	@Test
	public void bootStartsBackServiceUnlessItRuns() {
		Application app = RuntimeEnvironment.getApplication();
		BackService.isRunning = false;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so it is idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BackService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		BackService.isRunning = true;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes what it returns, so null here means the second broadcast
		// started nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
