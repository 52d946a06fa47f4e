package phone;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Stand-in for the phone's SMS service where it splits a long text: Robolectric has no telephony
 * service, so divideMessage hands on to SmsMessage.fragmentText; sending stays recorded by
 * ShadowSmsManager.
 */
@Implements(SmsManager.class)
public class ShadowDividingSmsManager extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		return SmsMessage.fragmentText(text);
	}
}
