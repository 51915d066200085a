/*
 * Tests the login screen against the backend, creating real accounts through its HTTP sign-up op.
 * Backend.startForTests is called before each test, and the base URL it returns is kept. The logIn
 * helper types into the form, clicks the button, then idles the main looper in 100 ms steps until
 * a new toast shows, the activity finishes, or about 10 s pass, because the outcome arrives
 * asynchronously. Tests then read the toast text, the activity result and the application's
 * LoginUser to tell a refused login from an accepted one.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.tool.LoginUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Base URL returned by Backend.startForTests; signUp builds the REST address from it.
	 */
	private String mBase;

	@Before
	public void startBackend() {
		mBase = Backend.startForTests();
	}

	/** Creates an account through the backend's REST sign-up op and returns its user name. */
	private String signUp(String password) throws Exception {
		// nanoTime gives each call its own user name and email, so accounts don't clash across
		// tests or runs.
		String name = "u" + System.nanoTime();
		JSONObject j = new JSONObject().put("Email", name + "@example.com").put("UserPwd", password)
				.put("UserName", name).put("AppId", "YOUR_APP_ID").put("NeedConfirm", "1").put("FROM", "ANDROID");
		HttpURLConnection c = (HttpURLConnection) new URL(mBase + "/EnterpriseServerREST/RESTfulService/email_signin")
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The body is form-encoded: a single json field holding the URL-encoded JSON object.
		out.write(("json=" + URLEncoder.encode(j.toString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		// With the \A delimiter, Scanner reads the whole response as one token.
		String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// An ErrorCode of "0" is required, and the raw body serves as the failure message.
		assertEquals(body, "0", new JSONObject(body).optString("ErrorCode"));
		return name;
	}

	private static LoginActivity open(Intent extras) {
		// The given extras are copied onto an explicit intent for LoginActivity before it is built
		// and set up.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtras(extras);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Fills the form, taps 登录 and waits (at most 10 s) for a toast or the screen to close. */
	private static void logIn(Activity a, String account, String password) throws InterruptedException {
		((EditText) a.findViewById(R.id.et_login_account)).setText(account);
		((EditText) a.findViewById(R.id.et_login_password)).setText(password);
		// Toast count before the click; a higher count afterwards means the screen answered with a
		// message.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.btn_login).performClick();
		// Up to 100 rounds of a 100 ms sleep plus a main-looper idle, so posted callbacks run. The
		// loop stops early on finishing or on a new toast, and on timeout it returns silently,
		// leaving the caller's assertions to fail.
		for (int i = 0; i < 100 && !a.isFinishing() && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void wrongPasswordIsRefusedAndGoodOneLogsInAndReturnsTheTab() throws Exception {
		String name = signUp("secret1");
		// index 3 goes in and must come back unchanged in the result intent.
		LoginActivity a = open(new Intent().putExtra("index", 3));

		logIn(a, name, "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(LoginUtils.isSomeoneLogin(a));

		logIn(a, name, "secret1");
		assertTrue(a.isFinishing());
		ShadowActivity sa = shadowOf(a);
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals(3, sa.getResultIntent().getIntExtra("index", -1));
		LoginUser user = ((JNTVApplication) a.getApplication()).getLoginUser();
		assertEquals(name, user.getUserName());
		assertEquals("secret1", user.getPassword());
		assertFalse(user.getUserId().isEmpty());

		// after a logout (SettingActivity passes "gomain") the login goes on to the main screen
		LoginActivity afterLogout = open(new Intent().putExtra("gomain", true));
		logIn(afterLogout, name, "secret1");
		// With gomain set, the next started activity must be MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(afterLogout).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAreRefusedAndRegistrationPrefillsTheAccount() throws Exception {
		LoginActivity a = open(new Intent());
		// Each empty field gets its own refusal toast; after both, the screen is still open and
		// nobody is logged in.
		logIn(a, "", "secret1");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		logIn(a, "someone", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(LoginUtils.isSomeoneLogin(a));

		a.findViewById(R.id.tv_login_register).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
		// Simulates RegisterActivity returning RESULT_OK with a username; the form must copy that
		// value into the account field.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("username", "new@example.com"));
		assertEquals("new@example.com", ((EditText) a.findViewById(R.id.et_login_account)).getText().toString());
	}
}
