package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone under Robolectric, where startActivity and startService only record the intent:
 * it builds the activity the app started and creates each started service once, as Android would.
 */
public class Phone {
	private static Application application;
	private static Set<String> runningServices = new HashSet<String>();

	/** Runs the main looper until the condition holds; false after ten seconds. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Taps the activity's view with that id, and lets the main thread answer. */
	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the services started since the last call that are not running yet. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (app != application) {
			application = app;
			runningServices.clear();
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (runningServices.add(name)) {
				Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
			}
		}
	}

	/** Opens the activity the app started last, after starting the services it asked for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow() throws Exception {
		startServices();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		startServices();
		return activity;
	}

	/** Hands the callee's result back to the activity that started it for a result. */
	public static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** The texts a user sees on the activity's screen. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
