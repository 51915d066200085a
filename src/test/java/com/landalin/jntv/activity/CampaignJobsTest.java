/*
 * Drives the campaign screens under Robolectric and checks what they show, which screens they
 * start and what they write, reading stored rows back through JNTV queries. Shared helpers wait
 * for list rows, tap them and read the intent started next, and build a campaign intent from the
 * stored D_Activity row the way the lists pass it on. E6001, E6002 and E6003 are expected to open
 * the sign-up, voting and finished screens, as c7 checks. Tests that touch user data log in as
 * U1003 first and compare counts against values read just before acting. Follow tests run in
 * pairs, setting then clearing, so the follow rows end as they began.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import host.AppHost;
import host.HostRunner;

/** C7-C12: campaigns (D_Activity), from the Find tab's list and the Me tab's joined list. */
@RunWith(HostRunner.class)
public class CampaignJobsTest {

	/**
	 * Started once before any test, since every test reads or writes rows through JNTV.
	 */
	@BeforeClass
	public static void server() {
		Backend.startForTests();
	}

	/** The list of a pull-to-refresh page once it has at least the given rows. */
	private static ListView rows(android.view.View page, final int n) throws Exception {
		// The pull-to-refresh widget wraps the real ListView, which is what holds the adapter and
		// takes item clicks.
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				// Strictly greater than n because the adapter also counts the list's leading
				// strip. With n=3 this waits for 4 items: the strip plus three data rows.
				return list.getAdapter().getCount() > n;
			}
		});
		return list;
	}

	/** Taps a data row (after the list's start strip) and returns the screen asked for. */
	private static Intent tapRow(ListView list, int row) {
		// Position row+1 skips the leading strip, so data row 0 is list position 1.
		list.performItemClick(null, row + 1, 0);
		return AppHost.next();
	}

	private static String rowKey(Intent campaign) throws Exception {
		// The campaign screens receive their row as a JSON string under "jsonObject"; RowKey
		// identifies which campaign was opened.
		return new JSONObject(campaign.getStringExtra("jsonObject")).getString("RowKey");
	}

	@Test
	public void c7LatestAndHottestCampaignsOpenTheScreenOfTheirPhase() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(Find_CampaignListActivity.class).setup().get();
		// "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its pages;
		// index 0 is the latest page and index 1 the hottest.
		ListView latest = rows(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView(), 3);
		String[] keys = { "E6001", "E6002", "E6003" };
		// Index-aligned with keys: each campaign must open the screen of its own phase.
		Class<?>[] screens = { ActivitySignUpDetail.class, ActivityVoting.class, ActivityOver.class };
		for (int i = 0; i < 3; i++) {
			Intent open = tapRow(latest, i);
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			assertEquals(keys[i], rowKey(open));
		}
		// 最热: by the number of entries (2 for E6002, 1 for E6003)
		ListView hottest = rows(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView(), 3);
		// Only the relative order of E6002 and E6003 is fixed by their entry counts, so the keys
		// are concatenated and compared by position.
		String order = "";
		for (int i = 0; i < 3; i++) {
			order += rowKey(tapRow(hottest, i));
		}
		assertTrue(order.indexOf("E6002") < order.indexOf("E6003"));
	}

	/** A campaign row as the list hands it on (extra "jsonObject"). */
	static Intent campaign(Class<?> screen, String key) throws Exception {
		// Reading the stored row by primary key gives the intent the same fields the list would
		// pass on.
		JSONObject row = JNTV.queryByPrimarykey("D_Activity", key).getJSONObject("ResponseObject").getJSONObject("D_Activity");
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("jsonObject", row.toString());
	}

	/** D_ActivityFavor rows of a user for a campaign. */
	static int follows(String user, String campaign) throws Exception {
		// Both conditions sit under "and", so only follow rows matching this user and this
		// campaign are counted.
		JSONArray and = new JSONArray().put(new JSONObject().put("column", "F_CRUser").put("value", user).put("operation", "1"))
				.put(new JSONObject().put("column", "ActivityID").put("value", campaign).put("operation", "1"));
		// Reads up to 100 rows and returns how many came back.
		return JNTV.queryCommonComplex("D_ActivityFavor", new JSONObject().put("and", and).toString(), "", "", 0, 100)
				.getJSONObject("ResponseObject").getJSONArray("D_ActivityFavor").length();
	}

	/** Opens the screen, taps 关注 once it shows the stored state, leaves and comes back, closes it; waits for the store to say want. */
	static void toggleFollow(Intent screen, final String user, final String key, final int want) throws Exception {
		// The activity class is taken from the intent, so one helper serves the sign-up, voting
		// and finished screens.
		org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
		// Gives the screen time to load the stored follow state before the checkbox is read.
		AppHost.settle(1000);
		android.widget.CheckBox box = (android.widget.CheckBox) c.get().findViewById(R.id.ckbx_focus);
		// The box must start in the opposite state to want. With want=1 it starts unchecked and
		// the tap sets it; with want=0 it starts checked and the tap clears it.
		assertEquals(want == 0, box.isChecked());
		box.performClick();
		c.pause().resume(); // away to the comments and back
		AppHost.settle(1000);
		// Destroying the screen is what triggers the write, so the store is polled only after
		// this.
		c.pause().stop().destroy();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return follows(user, key) == want;
			}
		});
	}

	@Test
	public void c8SignUpDetailSharesCommentsCallsAndFollowsOnClose() throws Exception {
		// Follow rows are kept per user, so a login is needed before following.
		AppHost.logIn("U1003", "123456");
		Intent open = campaign(ActivitySignUpDetail.class, "E6001");
		Activity a = Robolectric.buildActivity(ActivitySignUpDetail.class, open).setup().get();
		assertTrue(AppHost.visibleTexts(a).contains("用一段声音介绍你自己"));
		a.findViewById(R.id.tv_share).performClick();
		Intent share = AppHost.next();
		assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("好声音报名中", share.getStringExtra("title"));
		a.findViewById(R.id.tv_comment).performClick();
		Intent comment = AppHost.next();
		assertEquals(PlayingCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("E6001", comment.getStringExtra("subject_id"));
		assertEquals(4, comment.getIntExtra("comment_type", 0));
		a.findViewById(R.id.tv_phone).performClick();
		// Picks the second entry of the phone dialog; the call intent must carry that entry's
		// number.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent call = AppHost.next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:025-80000002", call.getDataString());
		a.findViewById(R.id.iv_sign_up).performClick();
		assertEquals(ActivitySignUp.class.getName(), AppHost.next().getComponent().getClassName());
		// 关注 is written when the screen closes; on the next visit it shows checked, and clearing it deletes it
		toggleFollow(open, "U1003", "E6001", 1);
		toggleFollow(open, "U1003", "E6001", 0);
	}

	/** Hands the screen's last request for a result the given answer. */
	private static Intent answer(Activity a, int resultCode, Intent data) {
		// Takes the screen's oldest pending request for a result and delivers the answer. The
		// request is returned so callers can check which screen was asked for.
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, resultCode, data);
		return asked.intent;
	}

	@Test
	public void c9AnEntryUploadsImageAndAudioThenStoresAudioDynamicAndEntry() throws Exception {
		AppHost.logIn("U1003", "123456");
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The name is unique per run, so the queries by name below match only rows made by this
		// test.
		String tag = "作品" + System.nanoTime();
		final Activity a = Robolectric.buildActivity(ActivitySignUp.class, campaign(ActivitySignUp.class, "E6001")).setup().get();
		AppHost.settle(500);
		((android.widget.EditText) a.findViewById(R.id.et_username)).setText("阿福");
		((android.widget.EditText) a.findViewById(R.id.et_phone)).setText("13800000003");
		((android.widget.EditText) a.findViewById(R.id.et_introduce)).setText("爱听广播");
		((android.widget.EditText) a.findViewById(R.id.et_production_name)).setText(tag);
		// cover: gallery, then the crop screen
		android.net.Uri picked = android.net.Uri.parse("content://gallery.test/images/9");
		// A real 40×30 PNG is served for the picked URI so the image step has decodable data.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, new java.util.function.Supplier<java.io.InputStream>() {
			// Returns a new stream on each call, so the image can be read more than once.
			public java.io.InputStream get() {
				return new java.io.ByteArrayInputStream(png.toByteArray());
			}
		});
		a.findViewById(R.id.iv_choose_image).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.king.photo.R.id.item_popupwindows_Photo).performClick();
		// The first request answered is the gallery pick and the second is the crop screen; they
		// must be answered in that order.
		assertEquals(Intent.ACTION_PICK, answer(a, Activity.RESULT_OK, new Intent().setData(picked)).getAction());
		assertEquals(CropImageViewActivity.class.getName(), answer(a, Activity.RESULT_OK, null).getComponent().getClassName());
		// the work: a local audio file picked in VoicePickActivity
		java.io.File audio = new java.io.File(app.getCacheDir(), "entry.mp3");
		java.nio.file.Files.write(audio.toPath(), new byte[2048]);
		// Every source reports a 3000 ms duration; the stored Length of "3" checked further down
		// follows from this value.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(new org.robolectric.shadows.ShadowMediaPlayer.MediaInfoProvider() {
			public org.robolectric.shadows.ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
				return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		com.landalin.jntv.bean.MusicBean music = new com.landalin.jntv.bean.MusicBean();
		music.setPath(audio.getPath());
		a.findViewById(R.id.btn_upload_voice_signature).performClick();
		assertEquals(VoicePickActivity.class.getName(), answer(a, Activity.RESULT_OK, new Intent().putExtra("music", music))
				.getComponent().getClassName());
		final String[] audioRow = new String[1];
		// Waits until the upload has stored exactly one D_Audio row with the tag. The row is kept
		// in a one-slot array because the anonymous callable can assign only to a final holder.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray rows = JNTV.queryCommon("D_Audio", "Name", tag, "", "", 0, 10).getJSONObject("ResponseObject").getJSONArray("D_Audio");
				audioRow[0] = rows.length() == 1 ? rows.getJSONObject(0).toString() : null;
				return audioRow[0] != null;
			}
		});
		AppHost.settle(500);
		a.findViewById(R.id.tv_finish).performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		JSONObject sound = new JSONObject(audioRow[0]);
		JSONObject entry = null;
		JSONArray entries = JNTV.queryCommon("D_ActivityUser", "ActivityID", "E6001", "", "", 0, 100).getJSONObject("ResponseObject").getJSONArray("D_ActivityUser");
		// Keeps the last entry whose AudioName is the tag; entry stays null if none matches.
		for (int i = 0; i < entries.length(); i++) {
			entry = tag.equals(entries.getJSONObject(i).optString("AudioName")) ? entries.getJSONObject(i) : entry;
		}
		// Five fields are joined with "|" so one assertion shows every mismatch. The entry must
		// point at this user, the typed name, and the uploaded audio's key, file and icon.
		assertEquals("U1003|阿福|" + sound.getString("RowKey") + "|" + sound.getString("FileGuid") + "|" + sound.getString("Icon"),
				entry.getString("ActivityUserID") + "|" + entry.getString("ActivityUserName") + "|" + entry.getString("AudioID") + "|"
						+ entry.getString("AudioGuid") + "|" + entry.getString("AudioIcon"));
		// A 200 response for the cover shows the image was uploaded as well as recorded.
		java.net.HttpURLConnection cover = (java.net.HttpURLConnection) new java.net.URL(com.landalin.jntv.db.Dynamic.getPhotoUrl(entry.getString("AudioIcon"))).openConnection();
		assertEquals(200, cover.getResponseCode());
		// Saving the entry also posts a dynamic that references the same audio file and row.
		final JSONArray posts = JNTV.queryCommon("D_Dynamics", "ForwardAudioName", tag, "", "", 0, 10).getJSONObject("ResponseObject").getJSONArray("D_Dynamics");
		assertEquals(sound.getString("FileGuid"), posts.getJSONObject(0).getString("ForwardAudioGUID"));
		assertEquals(sound.getString("RowKey"), posts.getJSONObject(0).getString("ForwardAudioID"));
		// the next visit starts from the newest entry
		final Activity again = Robolectric.buildActivity(ActivitySignUp.class, campaign(ActivitySignUp.class, "E6001")).setup().get();
		final android.widget.EditText name = (android.widget.EditText) again.findViewById(R.id.et_production_name);
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return tag.equals(name.getText().toString());
			}
		});
		// The 3000 ms reported for the audio is stored as 3.
		assertEquals("3", sound.getString("Length"));
		// editing it changes that entry and adds none
		name.setText(tag + "改");
		again.findViewById(R.id.tv_finish).performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		assertEquals(tag + "改", JNTV.queryByPrimarykey("D_ActivityUser", entry.getString("RowKey")).getJSONObject("ResponseObject")
				.getJSONObject("D_ActivityUser").getString("AudioName"));
		// The entry count equals the one read before the edit, so the edit updated the existing
		// row rather than adding one.
		assertEquals(entries.length(), JNTV.queryCommon("D_ActivityUser", "ActivityID", "E6001", "", "", 0, 100)
				.getJSONObject("ResponseObject").getJSONArray("D_ActivityUser").length());
	}

	static int number(String table, String key, String column) throws Exception {
		return JNTV.queryByPrimarykey(table, key).getJSONObject("ResponseObject").getJSONObject(table).getInt(column);
	}

	@Test
	public void c10AnEntryOfAVotingCampaignPlaysAndTakesOneVotePerUser() throws Exception {
		AppHost.logIn("U1003", "123456");
		// a phone that has not voted yet
		android.database.sqlite.SQLiteDatabase local = new com.landalin.jntv.db.DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		local.delete(com.landalin.jntv.db.DBVote.TABLE_NAME, null, null);
		local.close();
		Activity voting = Robolectric.buildActivity(ActivityVoting.class, campaign(ActivityVoting.class, "E6002")).setup().get();
		final android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) voting
				.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		grid.performItemClick(null, 0, 0);
		Intent open = AppHost.next();
		assertEquals(ActivityProductionDetail.class.getName(), open.getComponent().getClassName());
		JSONObject entry = new JSONObject(open.getStringExtra("jsonObject"));
		String key = entry.getString("RowKey"), audio = entry.getString("AudioID");
		// Read before acting, so the checks below compare against increments rather than fixed
		// values.
		int plays = number("D_Audio", audio, "PlayTimes"), votes = number("D_ActivityUser", key, "VoteCount");
		final Activity detail = Robolectric.buildActivity(ActivityProductionDetail.class, open).setup().get();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.TextView) detail.findViewById(R.id.tv_production_effect)).length() > 0;
			}
		});
		detail.findViewById(R.id.iv_play).performClick();
		// Tapping play must start the audio service on the URL built from the entry's FileGuid.
		assertEquals(com.landalin.jntv.db.Dynamic.formURL(JNTV.queryByPrimarykey("D_Audio", audio).getJSONObject("ResponseObject")
				.getJSONObject("D_Audio").getString("FileGuid")), org.videolan.vlc.AudioServiceController.getInstance().getCurrentMediaLocation());
		detail.findViewById(R.id.ll_to_play).performClick();
		assertEquals(PlayingNoLiveActivity.class.getName(), AppHost.next().getComponent().getClassName());
		// Two taps on vote must still add only one vote.
		detail.findViewById(R.id.iv_vote).performClick();
		detail.findViewById(R.id.iv_vote).performClick();
		AppHost.settle(1000);
		// PlayTimes rises by one from the play above, and VoteCount by one despite the double tap.
		assertEquals(plays + 1, number("D_Audio", audio, "PlayTimes"));
		assertEquals(votes + 1, number("D_ActivityUser", key, "VoteCount"));
		// the vote is remembered on this phone: a new visit takes no second one
		Activity again = Robolectric.buildActivity(ActivityProductionDetail.class, open).setup().get();
		again.findViewById(R.id.iv_vote).performClick();
		AppHost.settle(1000);
		assertEquals(votes + 1, number("D_ActivityUser", key, "VoteCount"));
		// 关注 on the voting screen, written on close as on the sign-up screen
		toggleFollow(campaign(ActivityVoting.class, "E6002"), "U1003", "E6002", 1);
		toggleFollow(campaign(ActivityVoting.class, "E6002"), "U1003", "E6002", 0);
	}

	@Test
	public void c11AFinishedCampaignShowsResultsByVotesAndReviewByDateWithoutVoting() throws Exception {
		AppHost.logIn("U1003", "123456");
		// newer than V7003 (12 votes) and with fewer votes
		String later = JNTV.insertOrUpdate(new JSONObject().put("D_ActivityUser", new JSONObject().put("ActivityID", "E6003").put("ActivityName", "春日朗读会")
				.put("ActivityUserID", "U1001").put("ActivityUserName", "主播小叮").put("AudioID", "S3001").put("AudioName", "晚风").put("Status", "4").put("VoteCount", 3)))
				.getJSONObject("ResponseObject").getJSONObject("D_ActivityUser").getString("RowKey");
		Intent open = campaign(ActivityOver.class, "E6003");
		// recreated, as after a turn of the screen: the pages come back with their campaign
		FragmentActivity a = Robolectric.buildActivity(ActivityOver.class, open).setup().recreate().get();
		// Page 0 orders by votes (V7003 first), and page 1 by date, newest first (the inserted row
		// first).
		String[][] orders = { { "V7003", later }, { later, "V7003" } };
		for (int page = 0; page < 2; page++) {
			final android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) a.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView()
					.findViewById(android.R.id.list)).getRefreshableView();
			AppHost.await(new Callable<Boolean>() {
				public Boolean call() {
					return grid.getAdapter().getCount() == 2;
				}
			});
			Intent entry = null;
			for (int row = 0; row < 2; row++) {
				grid.performItemClick(null, row, 0);
				entry = AppHost.next();
				assertEquals(orders[page][row], new JSONObject(entry.getStringExtra("jsonObject")).getString("RowKey"));
			}
			// entry holds the last tapped row; the detail screen of a finished campaign must
			// disable voting.
			Activity detail = Robolectric.buildActivity(ActivityProductionDetail.class, entry).setup().get();
			assertTrue(!detail.findViewById(R.id.iv_vote).isEnabled());
		}
		a.findViewById(R.id.tv_share).performClick();
		assertEquals("春日朗读会", AppHost.next().getStringExtra("title"));
		a.findViewById(R.id.tv_comment).performClick();
		assertEquals("E6003", AppHost.next().getStringExtra("subject_id"));
		toggleFollow(open, "U1003", "E6003", 1);
		toggleFollow(open, "U1003", "E6003", 0);
	}

	/** The screens a tap on each row of a user's joined campaigns opens, as "RowKey:Screen,". */
	private static String joined(String userId, int rows) throws Exception {
		// The container shows the joined list for the userId it is given, under the given title.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FragmentContainer.class).putExtra("title", "活动").putExtra("userId", userId);
		FragmentActivity a = Robolectric.buildActivity(FragmentContainer.class, open).setup().get();
		assertTrue(AppHost.visibleTexts(a).contains("活动"));
		ListView list = rows(a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment).getView(), rows);
		String screens = "";
		for (int i = 0; i < rows; i++) {
			Intent screen = tapRow(list, i);
			// The regex keeps only the simple class name. For example, E6001 opening
			// ActivitySignUp adds "E6001:ActivitySignUp,".
			screens += rowKey(screen) + ":" + screen.getComponent().getShortClassName().replaceAll(".*\\.", "") + ",";
		}
		return screens;
	}

	@Test
	public void c12JoinedCampaignsOpenTheirPhaseAndMyOwnEntryOpensTheEntryForm() throws Exception {
		AppHost.logIn("U1003", "123456");
		// An entry by U1003 itself in E6001 makes that campaign show among U1003's joined
		// campaigns and open the entry form instead of the detail screen.
		JNTV.insertOrUpdate(new JSONObject().put("D_ActivityUser", new JSONObject().put("ActivityID", "E6001").put("ActivityName", "好声音报名中")
				.put("ActivityUserID", "U1003").put("ActivityUserName", "听众阿福").put("AudioName", "报名作品").put("Status", "2").put("F_CRDATE", "")));
		// Only the first row is fixed; other campaigns U1003 joined may follow it.
		assertTrue(joined("U1003", 1).startsWith("E6001:ActivitySignUp,"));
		// another user's campaigns, seen by me: I joined none of them
		assertEquals("E6002:ActivityVoting,E6003:ActivityOver,", joined("U1002", 2));
	}
}
