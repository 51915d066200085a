/*
 * Robolectric tests that drive the account screens end to end against a local backend started once
 * per class. Helpers open activities through AppHost, type into fields, and tap and wait for a
 * toast, dialog or finish. They read SMS and mail codes from the backend's console output, which
 * is copied into OUT while still reaching the real stdout. Each test makes fresh phone numbers,
 * names and addresses from System.nanoTime so runs do not collide. It then checks screens, toasts,
 * results and the stored user record.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.LoginUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.AppHost;
import host.HostRunner;

/** A2 update, A4 register, A5 recover the password, A6 change it and log out, A7 bind accounts. */
@RunWith(HostRunner.class)
public class AccountJobsTest {
	/** The backend "sends" its SMS to stdout; a copy is kept to read the codes. */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	/**
	 * Holds the real System.out so the tee can forward each byte and restore() can put the stream
	 * back.
	 */
	private static PrintStream sOut;

	@BeforeClass
	public static void server() {
		// The backend starts before output is redirected, so only text printed afterwards lands in
		// OUT.
		Backend.startForTests();
		sOut = System.out;
		// The tee writes each byte to both the real stream and OUT, so codes can be read back
		// while console output stays unchanged; the PrintStream flushes automatically.
		System.setOut(new PrintStream(new OutputStream() {
			public synchronized void write(int b) {
				sOut.write(b);
				OUT.write(b);
			}
		}, true));
	}

	@AfterClass
	public static void restore() {
		System.setOut(sOut);
	}

	private static String smsCode(String phone) throws Exception {
		// The whole log is scanned and the last match wins, so a newer code sent to the same phone
		// replaces an older one. The pattern skips non-digits after the phone and then takes six
		// digits.
		Matcher m = Pattern.compile("SMS to " + phone + "\\D*(\\d{6})").matcher(OUT.toString("UTF-8"));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private static String phone() {
		// Adding 100000000 to the remainder gives a nine-digit number starting with 1, and
		// dropping that 1 leaves eight digits. For example, 42 becomes 00000042, and the phone is
		// 13900000042, eleven digits in all.
		return "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
	}

	/** A fresh account made through the backend's e-mail sign-up: {UserId, UserName}. */
	static String[] newUser(String password) throws Exception {
		// nanoTime makes the name unique, and the same name forms the e-mail address.
		String name = "a" + System.nanoTime();
		JSONObject j = new JSONObject().put("Email", name + "@example.com").put("UserPwd", password).put("UserName", name);
		// Posts straight to the backend's e-mail sign-up without going through the app screens,
		// with the JSON sent as a form field named json.
		HttpURLConnection c = (HttpURLConnection) new URL(JNTV.RegisterUrl + "/RESTfulService/email_signin").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("json=" + URLEncoder.encode(j.toString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		// Using \\A as the delimiter makes next() return the whole response body as one token.
		JSONObject answer = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		// Returns the backend-assigned UserId from ResponseObject together with the generated
		// name, which the tests use as the login account.
		return new String[] { answer.getJSONObject("ResponseObject").getString("UserId"), name };
	}

	static Activity next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Opens the activity that from asked to start, by class name with the same Intent. If from
		// started nothing, getComponent is called on null and throws.
		return AppHost.open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Clicks, then idles (at most 10 s) until the screen closes, a toast or a dialog shows (beyond the click's own progress). */
	static void tap(Activity a, View v) throws Exception {
		// The toast count is taken before the click and the dialog count after it, so a progress
		// dialog that the click itself shows is not taken as the outcome.
		int toasts = ShadowToast.shownToastCount();
		v.performClick();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// 200 rounds of 50 ms give the 10 s ceiling. Each round drains the main looper so that
		// callbacks posted from background work run.
		for (int i = 0; i < 200 && !a.isFinishing() && ShadowToast.shownToastCount() == toasts
				&& ShadowDialog.getShownDialogs().size() == dialogs; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void tap(Activity a, int id) throws Exception {
		tap(a, a.findViewById(id));
	}

	/** Logs in through LoginActivity; tells whether it let the user in. */
	private static boolean logIn(String account, String password) throws Exception {
		LoginActivity a = AppHost.open(LoginActivity.class, new Intent());
		type(a.getWindow().getDecorView(), R.id.et_login_account, account);
		type(a.getWindow().getDecorView(), R.id.et_login_password, password);
		tap(a, R.id.btn_login);
		// Success needs both the screen finishing and a stored login; a finished screen alone does
		// not count.
		return a.isFinishing() && LoginUtils.isSomeoneLogin(a);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void anOlderAppIsOfferedTheUpdateAndItsDownloadStarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Lowering the installed versionName to 0.9 makes the app look outdated to the update
		// check.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		MainActivity main = AppHost.open(MainActivity.class, new Intent());
		AppHost.settle(1000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle());
		assertEquals("暂不升级", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText()); // IsMustUpdate "0"
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's work so that the progress dialog is already shown when it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("下载进度", shadowOf(progress).getTitle());
		AppHost.settle(1000);
		// the server names no package (UpdateURL ""): the download ends and nothing is installed
		assertFalse(progress.isShowing());
		// No started activity shows that no installer Intent was launched.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void registeringByPhoneWithTheSmsCodeLetsTheNewUserLogIn() throws Exception {
		String name = "p" + System.nanoTime(), phone = phone();
		LoginActivity login = AppHost.open(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_login_register).performClick();
		// The register screen was started for a result, and the request is kept so that result can
		// be handed back to login afterwards.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = AppHost.open(RegisterActivity.class, asked.intent);
		((TabHost) reg.findViewById(R.id.tabhost)).setCurrentTab(1); // 手机注册
		type(reg.getWindow().getDecorView(), R.id.et_email_phone, phone);
		// Asking for a code makes the backend print the SMS that smsCode reads further down.
		tap(reg, R.id.PhoneCode);
		assertEquals("验证码已发送至您的手机，请注意查收", toast());
		type(reg.getWindow().getDecorView(), R.id.et_register_username, name);
		type(reg.getWindow().getDecorView(), R.id.et_password, "pw1234");
		// The code is read only after tap has waited for the confirmation toast, so the SMS line
		// is already in OUT.
		type(reg.getWindow().getDecorView(), R.id.et_identif_code, smsCode(phone));
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
		tap(reg, R.id.btn_register_phone);
		assertEquals("手机注册成功！", toast());
		assertTrue(reg.isFinishing());

		// Delivers RegisterActivity's result to LoginActivity directly. The next assertion expects
		// the account field to be filled with the phone.
		shadowOf(login).receiveResult(asked.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(phone, ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
		type(login.getWindow().getDecorView(), R.id.et_login_password, "pw1234");
		tap(login, R.id.btn_login);
		// The logged-in user carries the name chosen at registration, so the phone account and the
		// name were stored together.
		assertEquals(name, ((JNTVApplication) login.getApplication()).getLoginUser().getUserName());
	}

	@Test
	public void eMailRegistrationNeedsTheAgreementAndAFreeAddress() throws Exception {
		RegisterActivity reg = AppHost.open(RegisterActivity.class, new Intent());
		type(reg.getWindow().getDecorView(), R.id.et_register_username, "m" + System.nanoTime());
		type(reg.getWindow().getDecorView(), R.id.et_email_phone, "afu@example.com");
		type(reg.getWindow().getDecorView(), R.id.et_password, "pw1234");
		// The first attempt is made with the agreement box unchecked, so the agreement warning
		// must come before any address check.
		tap(reg, R.id.btn_register_phone);
		assertEquals("请先同意注册协议", toast());
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
		tap(reg, R.id.btn_register_phone);
		assertEquals("邮箱已注册", toast());
		String mail = "m" + System.nanoTime() + "@example.com";
		type(reg.getWindow().getDecorView(), R.id.et_email_phone, mail);
		tap(reg, R.id.btn_register_phone);
		assertEquals("邮箱注册成功，请去邮箱激活!", toast());
		assertEquals(mail, shadowOf(reg).getResultIntent().getStringExtra("username"));
	}

	@Test
	public void aForgottenPasswordIsResetByPhoneCodeOrByMail() throws Exception {
		String phone = phone(), mail = "f" + System.nanoTime() + "@example.com";
		// Puts a user with a known phone and mail straight into the backend, so both recovery
		// paths have an account to work on.
		JNTV.insertOrUpdate(new JSONObject().put("UserTable", new JSONObject().put("UserName", "f" + System.nanoTime())
				.put("Phone", phone).put("Email", mail)));
		LoginActivity login = AppHost.open(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_login_forget).performClick();
		GetBackPasswordActivity back = (GetBackPasswordActivity) next(login);
		// Fragment 0 is the phone page; fragment 1, used further down, is the mail page.
		View page = back.getSupportFragmentManager().getFragments().get(0).getView();
		type(page, R.id.et_phone, phone);
		tap(back, page.findViewById(R.id.btn_phone_code));
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 请查收短信
		type(page, R.id.et_phone_code, smsCode(phone));
		type(page, R.id.et_new_password, "new_pw1");
		type(page, R.id.et_new_password2, "new_pw1");
		tap(back, page.findViewById(R.id.btn_finish));
		assertEquals("重置密码成功！！", toast());
		assertTrue(back.isFinishing());
		// Logging in with the new password shows the reset was stored.
		assertTrue(logIn(phone, "new_pw1"));
		// a number asked for after a registered one is not taken for that user
		back = AppHost.open(GetBackPasswordActivity.class, new Intent());
		page = back.getSupportFragmentManager().getFragments().get(0).getView();
		type(page, R.id.et_phone, phone);
		tap(back, page.findViewById(R.id.btn_phone_code));
		// A second, unregistered number replaces the first on the same page, and the backend must
		// refuse it despite the earlier request.
		type(page, R.id.et_phone, phone());
		tap(back, page.findViewById(R.id.btn_phone_code));
		assertEquals("不存在该手机号注册的用户", toast());

		back = AppHost.open(GetBackPasswordActivity.class, new Intent());
		// Fragment 1 is the mail page, and its finish button sends the reset mail.
		Fragment byMail = back.getSupportFragmentManager().getFragments().get(1);
		type(byMail.getView(), R.id.et_email, mail);
		tap(back, byMail.getView().findViewById(R.id.btn_finish));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The first six-digit run after the address in the console copy is the mailed code, and
		// that code then works as the password.
		Matcher m = Pattern.compile(mail + "\\D*(\\d{6})").matcher(OUT.toString("UTF-8"));
		assertTrue(m.find());
		assertTrue(logIn(mail, m.group(1)));
	}

	@Test
	public void aChangedPasswordHoldsAndLoggingOutLeadsBackToLogin() throws Exception {
		String[] user = newUser("old_pw");
		AppHost.logIn(user[0], "old_pw");
		SettingActivity settings = AppHost.open(SettingActivity.class, new Intent());
		((ListView) settings.findViewById(R.id.lv)).performItemClick(null, 3, 0);
		ResetPasswordActivity reset = (ResetPasswordActivity) next(settings);
		type(reset.getWindow().getDecorView(), R.id.et_old_password, "old_pw");
		reset.findViewById(R.id.btn_reset_password).performClick(); // no new password
		// The empty new password is caught on screen before any request, so a plain click with no
		// waiting is enough here.
		assertEquals("*密码不能为空", ((TextView) reset.findViewById(R.id.tv_warn)).getText().toString());
		type(reset.getWindow().getDecorView(), R.id.et_old_password, "wrong");
		type(reset.getWindow().getDecorView(), R.id.et_new_password, "new_pw");
		type(reset.getWindow().getDecorView(), R.id.et_new_password2, "new_pw");
		tap(reset, R.id.btn_reset_password);
		// With all fields filled, the wrong old password is rejected with a toast.
		assertEquals("原密码错误", toast());
		type(reset.getWindow().getDecorView(), R.id.et_old_password, "old_pw");
		tap(reset, R.id.btn_reset_password);
		assertEquals("修改密码成功！", toast());
		assertTrue(reset.isFinishing());

		// Exit is clicked without tap's waiting, so finishing, clearing the login and starting
		// LoginActivity must all happen within the click.
		settings.findViewById(R.id.btn_exit).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(LoginUtils.isSomeoneLogin(settings));
		assertTrue(android.text.TextUtils.isEmpty(((JNTVApplication) settings.getApplication()).getLoginUser().getUserId()));
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("gomain", false));
		// The old password now fails and the new one works, so the change reached the backend.
		assertFalse(logIn(user[1], "old_pw"));
		assertTrue(logIn(user[1], "new_pw"));
	}

	@Test
	public void aPhoneIsBoundByCodeAndUnbound() throws Exception {
		String[] user = newUser("pw");
		AppHost.logIn(user[0], "pw");
		String phone = phone();
		// Built through a controller so the screen can be paused and resumed later to reload its
		// bindings.
		ActivityController<BindAccountsActivity> c = Robolectric.buildActivity(BindAccountsActivity.class).setup();
		BindAccountsActivity bind = c.get();
		AppHost.settle(500);
		// A fresh user has no phone, so the phone row shows it as unbound; row 0 is that row.
		assertTrue(AppHost.visibleTexts(bind).contains("手机号未绑定"));
		ListView rows = (ListView) bind.findViewById(R.id.lv_bind);
		rows.performItemClick(null, 0, 0);
		PhoneBindActivity p = (PhoneBindActivity) next(bind);
		type(p.getWindow().getDecorView(), R.id.et_phone, phone);
		tap(p, R.id.PhoneCode);
		type(p.getWindow().getDecorView(), R.id.et_auth_code, smsCode(phone));
		tap(p, R.id.btn_submit);
		assertEquals("手机号绑定成功！", toast());
		assertTrue(p.isFinishing());

		// Pausing and resuming makes the list reload, and it should now show the bound number.
		c.pause().resume();
		AppHost.settle(500);
		assertTrue(AppHost.visibleTexts(bind).contains("手机号：" + phone));
		// Clicking the bound row asks for confirmation instead of unbinding at once.
		rows.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要解绑手机号吗？", shadowOf(ask).getMessage());
		tap(bind, ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("解绑成功", toast());
		// The backend's stored Phone must be empty after unbinding, not just the screen text.
		assertEquals("", JNTV.queryByPrimarykey("UserTable", user[0]).getJSONObject("ResponseObject")
				.getJSONObject("UserTable").getString("Phone"));
	}
}
