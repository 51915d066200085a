/*
 * The host's part of starting the app, as Android would do it, run under Robolectric (the app's
 * host here): the replacement backend on this machine, the Application from the manifest, then the
 * launcher activity and each activity that a screen starts. It prints what each screen shows (the
 * visible texts of its view tree); the app's own classes do the rest.
 *
 * Start: mvn -q -B test-compile exec:exec@start
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

@RunWith(HostRunner.class)
public class AppHost {

	public static void main(String[] args) {
		System.out.println("backend: " + Backend.startForTests());
		Result result = new JUnitCore().run(AppHost.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** First launch: splash, guide, the user's tap on the guide's last page, main screen; then a second launch. */
	@Test
	public void start() throws Exception {
		Activity screen = launch();
		print(screen);
		screen = follow(3000);
		print(screen);
		tapText(screen, "立即体验");
		screen = follow(500);
		print(screen);
		print(launch());
		print(follow(3000));
	}

	/** Starts the launcher activity of the manifest, as a tap on the app's icon does. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, launcher).setup().get();
	}

	/** Lets the given time pass on the main looper, then starts the activity that was asked for last. */
	public static Activity follow(long millis) throws Exception {
		settle(millis);
		Intent next = null;
		// Every start request but the last is dropped here and only the last is brought up, unlike
		// Android, which starts each activity that is asked for.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			next = i;
		}
		if (next == null) {
			throw new IllegalStateException("no activity was started");
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, next).setup().get();
		settle(1500);
		return a;
	}

	/** Runs the main looper for the given time while background work (server calls) answers. */
	public static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, at most the given time; tells whether it held. */
	public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
		for (long t = 0; t < millis && !condition.call(); t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.call();
	}

	/** Waits as {@link #until} does, at most ten seconds, and fails when the condition never held. */
	public static void await(Callable<Boolean> condition) throws Exception {
		if (!until(condition, 10000)) {
			throw new AssertionError("the condition never held");
		}
	}

	/** The activity that the app asked to start last, or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the intent names (set to the given class) and brings it up. */
	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** Logs a user of the backend in, keeping it as LoginActivity does on a good answer. */
	public static LoginUser logIn(String userId, String password) {
		JNTVApplication app = (JNTVApplication) RuntimeEnvironment.getApplication();
		JSONObject row = JNTV.queryByPrimarykey("UserTable", userId).optJSONObject("ResponseObject").optJSONObject("UserTable");
		LoginUser.saveToLocal(app.getSharedPreferences("login", 0), LoginUser.fromJSON(row, password));
		app.clearLoginUser();
		return app.getLoginUser();
	}

	/** The texts a user sees on the screen, top to bottom. */
	public static List<String> visibleTexts(Activity a) {
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		for (String s : visibleTexts(a)) {
			System.out.println("  " + s.replace('\n', ' '));
		}
	}

	/** Taps the first shown view with this text, swiping pagers on until it shows. */
	public static void tapText(Activity a, String text) throws Exception {
		for (int page = 0; page < 10; page++) {
			View v = find(a.getWindow().getDecorView(), text);
			if (v != null) {
				v.performClick();
				return;
			}
			android.support.v4.view.ViewPager pager = findPager(a.getWindow().getDecorView());
			if (pager == null) {
				break;
			}
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			settle(100);
		}
		throw new IllegalStateException("nothing to tap shows \"" + text + "\"");
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static android.support.v4.view.ViewPager findPager(View v) {
		if (v instanceof android.support.v4.view.ViewPager) {
			return (android.support.v4.view.ViewPager) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.support.v4.view.ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
