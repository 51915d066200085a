/*
 * Drives the Me tab, the profile editor and the settings screens against the test backend, then
 * checks both what the screens show and what was stored in UserTable or the local settings
 * database. Each test logs in through AppHost, opens a screen and plays the user's taps. Results
 * pass between activities by hand with Robolectric's receiveResult, because nothing in the test
 * returns them on its own. The profile test reuses MyContentJobsTest's record and publish helpers
 * and must call them in that order: record starts the publishing screen, and publish fills it in
 * and leaves it in MyContentJobsTest.released.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.AccountJobsTest.newUser;
import static host.AppHost.open;
import static com.landalin.jntv.activity.AccountJobsTest.tap;
import static com.landalin.jntv.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DBUserSetting;
import com.landalin.jntv.db.SettingBean;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.FileUtil;

import java.io.File;
import java.util.Set;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import host.AppHost;
import host.HostRunner;

/** E1 profile and avatar, E2 edit profile, E12 settings and about. */
@RunWith(HostRunner.class)
public class MeProfileJobsTest {

	@BeforeClass
	public static void server() {
		// Starts the test backend once for the whole class; every JNTV query and insert below
		// needs it running.
		Backend.startForTests();
	}

	private static JSONObject userRow(String id) throws Exception {
		// Unwraps the primary-key reply down to the UserTable object; getJSONObject throws if
		// either level is absent, so an unknown id fails with a JSONException instead of giving
		// null.
		return JNTV.queryByPrimarykey("UserTable", id).getJSONObject("ResponseObject").getJSONObject("UserTable");
	}

	private static String text(Activity a, int id) {
		// The cast is unchecked, so an id that names a view other than a TextView throws
		// ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theMeTabShowsTheUserAndAPickedCroppedPhotoBecomesTheAvatar() throws Exception {
		// As the asserts below use it, element 0 is the new user's id (for login and row lookups)
		// and element 1 is the nickname the Me tab shows.
		String[] user = newUser("pw");
		AppHost.logIn(user[0], "pw");
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.btn_me).performClick();
		AppHost.settle(1000);
		assertEquals(user[1], text(main, R.id.tv_nickname));
		// A freshly created user has no fans, so the counter reads "0".
		assertEquals("0", text(main, R.id.tv_fans));

		main.findViewById(R.id.civ_user_icon).performClick();
		// Tapping the avatar opens a dialog; its photo item must start an ACTION_PICK request for
		// a result, read back on the next line.
		ShadowDialog.getLatestDialog().findViewById(com.king.photo.R.id.item_popupwindows_Photo).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(main.getCacheDir(), "photo.png");
		// Writes a real 120x90 image file, so the picked Uri points at an existing picture.
		FileUtil.saveFile(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888), photo.getPath());
		// Answers the pick by hand; the activity reacts by starting a crop request, which is
		// captured next and opened as its own activity.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		CropImageViewActivity cropper = open(CropImageViewActivity.class, crop.intent);
		cropper.findViewById(R.id.btn_crop_ok).performClick();
		// Hands the cropper's own result code back with no data intent, under the crop request the
		// main screen made.
		shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
		AppHost.settle(3000);
		assertEquals("头像修改成功！！", ShadowToast.getTextOfLatestToast());
		// The upload stores a non-empty file guid in the user's Profile column, and the same guid
		// must reach the "login" shared preferences that LoginUser reads.
		String guid = userRow(user[0]).getString("Profile");
		assertFalse(guid.isEmpty());
		assertEquals(guid, LoginUser.fromLocal(main.getSharedPreferences("login", 0)).getUserPhoto());
	}

	@Test
	public void anEditedProfileIsSavedOnlyUnderAFreeNickname() throws Exception {
		String[] user = newUser("pw");
		AppHost.logIn(user[0], "pw");
		// Opened with an empty intent, the screen fills its name field with the logged-in user's
		// current nickname.
		PrivateMessageActivity edit = open(PrivateMessageActivity.class, new Intent());
		AppHost.settle(1000);
		assertEquals(user[1], text(edit, R.id.et_username));

		// Types a nickname another account already holds, so saving is refused with a toast and
		// the screen stays open.
		type(edit.getWindow().getDecorView(), R.id.et_username, "主播小叮");
		tap(edit, edit.findViewById(R.id.btn_button));
		assertEquals("该昵称已被使用", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// The nanoTime suffix keeps the nickname unique across runs and across users created by
		// other tests.
		String name = "n" + System.nanoTime();
		type(edit.getWindow().getDecorView(), R.id.et_username, name);
		type(edit.getWindow().getDecorView(), R.id.et_job, "工程师");
		// Tags are a result round trip: LabelActivity is built from the captured intent, grid item
		// 0 is tapped, the choice is confirmed and its result is fed back.
		edit.findViewById(R.id.btn_set_category).performClick();
		IntentForResult labels = shadowOf(edit).getNextStartedActivityForResult();
		LabelActivity pickLabels = open(LabelActivity.class, labels.intent);
		AppHost.settle(1000);
		((GridView) pickLabels.findViewById(R.id.gv_noscroll_category)).performItemClick(null, 0, 0); // 音乐
		pickLabels.findViewById(R.id.btn_button).performClick();
		shadowOf(edit).receiveResult(labels.intent, shadowOf(pickLabels).getResultCode(), shadowOf(pickLabels).getResultIntent());
		// the voice signature: recorded, then published; the publishing screen answers this one
		edit.findViewById(R.id.btn_upload_voice_signature).performClick();
		// The voice button starts VoiceRecordActivity for a result; the class name check pins
		// which screen took the request.
		IntentForResult voice = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(VoiceRecordActivity.class.getName(), voice.intent.getComponent().getClassName());
		byte[] clip = "签名".getBytes("UTF-8");
		MyContentJobsTest.record(open(VoiceRecordActivity.class, voice.intent), clip);
		// The flag check proves the recorder passed the edit screen's pending request on, so the
		// result that matters comes from the publishing screen.
		assertTrue((shadowOf(edit.getApplication()).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// publish picks an album by name from the user's albums, so a new user must own one with
		// that name first.
		MyContentJobsTest.insert("D_Album", new JSONObject().put("Name", "签名").put("F_CRUser", user[0]).put("Icon", "img-red"));
		JSONObject signature = MyContentJobsTest.publish("签名", "我的签名", clip);
		ReleaseVoiceActivity published = MyContentJobsTest.released;
		// The published voice's result is delivered under the original voice request, as if
		// forwarded through the recorder.
		shadowOf(edit).receiveResult(voice.intent, shadowOf(published).getResultCode(), shadowOf(published).getResultIntent());
		tap(edit, edit.findViewById(R.id.btn_button));
		assertEquals("保存我的资料成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());

		JSONObject row = userRow(user[0]);
		assertEquals(name, row.getString("UserName"));
		assertEquals("工程师", row.getString("Job"));
		// CategoryList holds the tag's key and Label its display name; grid item 0 maps to key
		// 1001.
		assertEquals("1001", row.getString("CategoryList"));
		assertEquals("音乐", row.getString("Label"));
		// AudioLabel keeps the FileGuid of the voice just published.
		assertEquals(signature.getString("FileGuid"), row.getString("AudioLabel"));
		// The application's cached login user must carry the new name too, not only the server
		// row.
		assertEquals(name, ((JNTVApplication) edit.getApplication()).getLoginUser().getUserName());
	}

	@Test
	public void settingsKeepOnlyWifiAndPushPerUserAndAboutShowsTheBundledPages() throws Exception {
		// U1003 is a ready-made account whose stored settings start with both toggles on, as the
		// first assert checks.
		AppHost.logIn("U1003", "123456");
		SettingActivity settings = open(SettingActivity.class, new Intent());
		Thread.sleep(300); // the screen takes toggles as the user's only after 200 ms
		AppHost.settle(200);
		ListView rows = (ListView) settings.findViewById(R.id.lv);
		// Row 0 of the list holds the only-Wi-Fi toggle and row 2 the push toggle; other rows are
		// plain actions.
		ToggleButton onlyWifi = (ToggleButton) rows.getChildAt(0).findViewById(R.id.btn_toggle);
		ToggleButton push = (ToggleButton) rows.getChildAt(2).findViewById(R.id.btn_toggle);
		assertTrue(onlyWifi.isChecked() && push.isChecked());
		// Two clicks return the toggle to on; the warning dialog checked next must be raised by
		// this pair.
		onlyWifi.performClick();
		onlyWifi.performClick();
		assertEquals("当前网络不是WiFi，继续使用将消耗手机流量", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		push.performClick();
		final String[] alias = new String[1];
		// Reads the push alias back through the callback; the assert right after needs the
		// callback to have run before setAliasAndTags returns.
		JPushInterface.setAliasAndTags(settings, null, null, new TagAliasCallback() {
			public void gotResult(int code, String a, Set<String> tags) {
				alias[0] = a;
			}
		});
		assertEquals("", alias[0]);
		// Reads the per-user row straight from the local database, keyed by the user id.
		SettingBean kept = new DBUserSetting(settings, "U1003").queryUserSetting("U1003");
		// The stored flags and the reopened screen must agree: only-Wi-Fi stored as 0 shows
		// checked, push stored as 1 shows unchecked.
		assertEquals(0, kept.getOnlyWiFi());
		assertEquals(1, kept.getPushCondition());
		// A second instance must rebuild its toggles from that stored row rather than from the
		// first screen's state.
		SettingActivity again = open(SettingActivity.class, new Intent());
		AppHost.settle(200);
		ListView rows2 = (ListView) again.findViewById(R.id.lv);
		assertTrue(((ToggleButton) rows2.getChildAt(0).findViewById(R.id.btn_toggle)).isChecked());
		assertFalse(((ToggleButton) rows2.getChildAt(2).findViewById(R.id.btn_toggle)).isChecked());

		// Item clicks go to the first screen's list: position 1 clears the cache, position 5 opens
		// the About screen.
		rows.performItemClick(null, 1, 0);
		assertEquals("清理完毕!!", ShadowToast.getTextOfLatestToast());
		rows.performItemClick(null, 5, 0);
		// Takes the activity that settings started and expects it to be AboutActivity.
		AboutActivity about = (AboutActivity) AccountJobsTest.next(settings);
		assertEquals("Version: 1.0", text(about, R.id.version));
		about.findViewById(R.id.copyright).performClick();
		Activity copyright = AccountJobsTest.next(about);
		assertEquals("file:///android_asset/shiyongxieyi.html", shadowOf((WebView) copyright.findViewById(R.id.jianjie)).getLastLoadedUrl());
		((TabHost) copyright.findViewById(R.id.tabhost)).setCurrentTab(1);
		assertEquals("file:///android_asset/banquanshengming.html", shadowOf((WebView) copyright.findViewById(R.id.jianjie)).getLastLoadedUrl());
		about.findViewById(R.id.instroduction).performClick();
		Activity intro = AccountJobsTest.next(about);
		assertEquals("file:///android_asset/jianjie.html", shadowOf((WebView) intro.findViewById(R.id.jianjie)).getLastLoadedUrl());
		// Reading one byte proves the page is really packaged in the assets and not empty.
		assertTrue(intro.getAssets().open("jianjie.html").read() > 0);
	}
}
