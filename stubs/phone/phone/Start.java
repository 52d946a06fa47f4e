package phone;

import android.app.Activity;
import android.app.AlertDialog;

import com.sms.tong.festival.free.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone would: the vendor's server stand-in on stubs/vendor, MainActivity
 * from the launcher, then the screen it opens; prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		VendorServer server = new VendorServer(new File("stubs/vendor"));
		try {
			ContactsStandIn.register();
			ContactsStandIn.add("张三", "13900000001");
			ContactsStandIn.add("李四", "13800000002");
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Phone.idleUntil(() -> main.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			Activity screen = dialog != null ? main : Phone.follow();
			System.out.println("== " + screen.getClass().getName());
			if (dialog != null) {
				System.out.println(shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			}
			for (String text : Phone.visibleTexts(screen)) {
				System.out.println("   " + text);
			}
		} finally {
			server.stop();
		}
	}
}
