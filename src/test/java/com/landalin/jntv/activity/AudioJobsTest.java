/*
 * Robolectric tests for the album page, the on-demand player, comments with an @, reports and the
 * share list, all run against the test backend. Before each test host mounts the sd card, binds
 * DownloadService, makes every track report a length and clears the shared AudioServiceController
 * playlist, so no playback carries over. Backend checks go through rows, row and stored, which
 * query JNTV and match rows by column values; stored and shows wrap these checks as Callables for
 * AppHost.await, and all joins two of them. Rows a test adds are deleted or undone where a later
 * step could see them, and new texts carry nanoTime so they stay unique.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.interfaces.JNTV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import backend.Backend;
import host.AppHost;

/** D4 album, D5 on-demand player and voice details, D6 comment and @, D7 report, D8 share. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

	@BeforeClass
	public static void server() {
		Backend.startForTests();
	}

	/** The host's part: an sd card, a download service to bind to, a media player that knows every track; nothing plays yet. */
	@Before
	public void host() {
		// Reports the external storage as mounted, so code that checks the storage state goes
		// ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// Any bind to DownloadService now receives the binder of a real, locally built service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				Robolectric.buildService(DownloadService.class).get().onBind(null));
		// Every data source reports a 3000 ms length and no preparation delay, so playback starts
		// and a seek to 2000 falls within the track.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		// The controller is a singleton shared by all tests; an empty list at index -1 leaves
		// nothing loaded.
		AudioServiceController.getInstance().loadMedia(new ArrayList<Media>(), -1, false);
	}

	/**
	 * Matches by substring, so a label such as a prefix plus a title counts.
	 */
	private static Callable<Boolean> shows(final Activity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (String s : AppHost.visibleTexts(a)) {
					if (s.contains(text)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/**
	 * Returns the table's array from the response's ResponseObject; a response without it throws
	 * JSONException.
	 */
	private static JSONArray rows(String table, String column, String value) throws Exception {
		return JNTV.queryCommon(table, column, value, "", "", 0, Integer.MAX_VALUE).getJSONObject("ResponseObject").getJSONArray(table);
	}

	/** The first row whose column holds the value and whose col2 contains value2, or null. */
	private static JSONObject row(String table, String column, String value, String col2, String value2) throws Exception {
		// value2 is matched with contains, so a row holding the text inside a longer content, even
		// JSON, is found.
		JSONArray r = rows(table, column, value);
		for (int i = 0; i < r.length(); i++) {
			if (r.getJSONObject(i).optString(col2).contains(value2)) {
				return r.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * True when the row's presence equals present, so one helper waits for a row to appear or to
	 * vanish.
	 */
	private static Callable<Boolean> stored(final String table, final String column, final String value, final String col2,
			final String value2, final boolean present) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (row(table, column, value, col2, value2) != null) == present;
			}
		};
	}

	/**
	 * Takes the next started intent and checks its target; if nothing was started, i is null and
	 * the test fails.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Short-circuits: b is called only once a holds.
	 */
	private static Callable<Boolean> all(final Callable<Boolean> a, final Callable<Boolean> b) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return a.call() && b.call();
			}
		};
	}

	/**
	 * Builds a fresh album page for A2002 created by U1002; building it again reloads the
	 * subscribe state from the backend.
	 */
	private static ActivityController<AlbumActivity> album() {
		Intent i = new Intent().putExtra("rowkey", "A2002").putExtra("title", "睡前故事").putExtra("creator", "U1002");
		return Robolectric.buildActivity(AlbumActivity.class, i).setup();
	}

	@Test
	public void albumShowsIntroAndTracksSubscribesSharesDownloadsAndPlays() throws Exception {
		// U1001 views the album of U1002, so the subscribe row is stored under U1001.
		AppHost.logIn("U1001", "123456");
		ActivityController<AlbumActivity> c = album();
		final AlbumActivity a = c.get();
		AppHost.await(shows(a, "小兔子的家"));
		AppHost.await(shows(a, "主播小咚"));
		// FragmentPagerAdapter tags each page as android:switcher with the pager id and page
		// index, so index 0 finds the intro page.
		android.widget.ScrollView intro = (android.widget.ScrollView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		assertTrue(((TextView) intro.getChildAt(0)).getText().toString().contains("简介：每晚一个小故事"));

		// The wait for the subscribe row comes after pause and stop, so it passes whether the row
		// is written at the click or when the page leaves.
		a.findViewById(R.id.ckbox_subscribe).performClick();
		c.pause().stop();
		AppHost.await(stored("D_AlbumSubscribe", "F_CRUser", "U1001", "AlbumID", "A2002", true));
		// A second album page must load the box already checked; clicking it then removes the row.
		ActivityController<AlbumActivity> c2 = album();
		final CheckBox box = (CheckBox) c2.get().findViewById(R.id.ckbox_subscribe);
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return box.isChecked();
			}
		});
		box.performClick();
		c2.pause().stop();
		AppHost.await(stored("D_AlbumSubscribe", "F_CRUser", "U1001", "AlbumID", "A2002", false));

		a.findViewById(R.id.tv_share).performClick();
		Intent share = next(a, ShareListActivity.class);
		assertEquals("睡前故事", share.getStringExtra("title"));

		// Downloading the album queues each of its two tracks, S3003 and S3004, once.
		a.findViewById(R.id.tv_download).performClick();
		assertEquals(1, DBDownload.getInstance(a).queryMediaByCodeDownloading("S3003").size());
		assertEquals(1, DBDownload.getInstance(a).queryMediaByCodeDownloading("S3004").size());

		ListView list = (ListView) a.findViewById(R.id.lv_list);
		// Clicking row 1 opens the player with the whole two-track list and index 1.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent play = next(a, PlayingNoLiveActivity.class);
		assertEquals(2, play.getParcelableArrayListExtra("media").size());
		assertEquals(1, play.getIntExtra("index", -1));
	}

	@Test
	public void playerPlaysSteersFavoursLikesForwardsDownloadsSharesAndShowsMore() throws Exception {
		AppHost.logIn("U1003", "123456");
		// The playlist is built from the A2001 rows in the order the backend returns them.
		JSONArray tracks = rows("D_Audio", "AlbumID", "A2001");
		ArrayList<Media> list = new ArrayList<Media>();
		for (int i = 0; i < tracks.length(); i++) {
			list.add(Media.fromJSON(tracks.getJSONObject(i)));
		}
		final Media first = list.get(0);
		// PlayTimes is read before playing so the wait can require exactly one more play.
		final int plays = row("D_Audio", "AlbumID", "A2001", "RowKey", first.getAudioId()).getInt("PlayTimes");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayingNoLiveActivity.class)
				.putParcelableArrayListExtra("media", list).putExtra("index", 0);
		final PlayingNoLiveActivity p = Robolectric.buildActivity(PlayingNoLiveActivity.class, open).setup().get();
		final AudioServiceController asc = AudioServiceController.getInstance();
		AppHost.await(shows(p, first.getTitle()));
		AppHost.await(shows(p, first.getArtist()));
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Waits until playback runs, the length from the media provider is known and the
				// server counted the play.
				return asc.isPlaying() && asc.getLength() > 0
						&& row("D_Audio", "RowKey", first.getAudioId(), "RowKey", first.getAudioId()).getInt("PlayTimes") == plays + 1;
			}
		});
		// The local play history for U1003 starts with this track.
		assertEquals(first.getAudioId(), new DBPlayRecord(p, "U1003").query().get(0).getId());

		// next moves the controller at once, while the title on screen updates later, hence the
		// assert first and the wait after.
		p.findViewById(R.id.btn_next).performClick();
		assertEquals(list.get(1).getLocation(), asc.getCurrentMediaLocation());
		AppHost.await(shows(p, list.get(1).getTitle()));
		p.findViewById(R.id.btn_previous).performClick();
		AppHost.await(shows(p, first.getTitle()));
		// The play button toggles: this click pauses, the one after the seek resumes.
		p.findViewById(R.id.btn_play_pause).performClick();
		assertFalse(asc.isPlaying());
		SeekBar bar = (SeekBar) p.findViewById(R.id.seekbar);
		// Calls the seek listener as a user drag would, with fromUser true; settle runs the queued
		// work before the time is read.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
		AppHost.settle(0);
		assertEquals(2000, asc.getTime());
		p.findViewById(R.id.btn_play_pause).performClick();
		assertTrue(asc.isPlaying());

		String me = "U1003", id = first.getAudioId();
		// Each click is followed by waiting for both the backend row and the view being usable
		// again, so the next click is not made too early.
		final View love = p.findViewById(R.id.iv_love), like = p.findViewById(R.id.tv_num_love);
		Callable<Boolean> loveReady = new Callable<Boolean>() {
			public Boolean call() {
				return love.isEnabled();
			}
		}, likeReady = new Callable<Boolean>() {
			public Boolean call() {
				return like.isClickable();
			}
		};
		AppHost.await(loveReady);
		love.performClick();
		// The favour row also keeps the track's artist under AudioCRUserName.
		AppHost.await(all(stored("D_AudioFavor", "F_CRUser", me, "AudioID", id, true), loveReady));
		assertEquals(first.getArtist(), row("D_AudioFavor", "F_CRUser", me, "AudioID", id).getString("AudioCRUserName"));
		// the next voice is favoured on its own, and this one's favour stays
		String second = list.get(1).getAudioId();
		p.findViewById(R.id.btn_next).performClick();
		AppHost.await(loveReady);
		love.performClick();
		AppHost.await(all(stored("D_AudioFavor", "F_CRUser", me, "AudioID", second, true), loveReady));
		assertTrue(stored("D_AudioFavor", "F_CRUser", me, "AudioID", id, true).call());
		// The second track's favour is deleted straight from the backend so it is not left behind.
		JNTV.delete("D_AudioFavor", row("D_AudioFavor", "F_CRUser", me, "AudioID", second).getString("RowKey"), false);
		p.findViewById(R.id.btn_previous).performClick();
		AppHost.await(loveReady);
		// The first track is still favoured, so this click removes its favour.
		love.performClick();
		AppHost.await(all(stored("D_AudioFavor", "F_CRUser", me, "AudioID", id, false), loveReady));
		// The like adds and then removes a D_Comment row by this user for the track.
		like.performClick();
		AppHost.await(all(stored("D_Comment", "F_CRUser", me, "SubjectID", id, true), likeReady));
		like.performClick();
		AppHost.await(all(stored("D_Comment", "F_CRUser", me, "SubjectID", id, false), likeReady));
		// Forwarding writes a D_Dynamics row named after the track, which is then deleted.
		p.findViewById(R.id.tv_tran).performClick();
		AppHost.await(stored("D_Dynamics", "F_CRUser", me, "ForwardAudioName", first.getTitle(), true));
		JNTV.delete("D_Dynamics", row("D_Dynamics", "F_CRUser", me, "ForwardAudioName", first.getTitle()).getString("RowKey"), false);

		// The player's download button queues only the current track.
		p.findViewById(R.id.iv_download).performClick();
		assertEquals(1, DBDownload.getInstance(p).queryMediaByCodeDownloading(id).size());
		p.findViewById(R.id.tv_share).performClick();
		assertEquals(first.getTitle(), next(p, ShareListActivity.class).getStringExtra("musicTitle"));

		// The more menu's first three items open the album, the voice details and the report page,
		// each with the extra listed at the same index.
		String[] extra = { "rowkey", "audio_id", "media" };
		Class<?>[] more = { AlbumActivity.class, AudioDetailActivity.class, ReportActivity.class };
		Intent detail = null;
		for (int i = 0; i < 3; i++) {
			p.findViewById(R.id.tv_more).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
			Intent to = next(p, more[i]);
			assertTrue(to.hasExtra(extra[i]));
			// Keeps the intent of item 1, the details page, for the check below.
			detail = i == 1 ? to : detail;
		}
		Activity d = Robolectric.buildActivity(AudioDetailActivity.class, detail).setup().get();
		// The details page shows the track name after its label.
		AppHost.await(shows(d, "声音名称：" + first.getTitle()));
	}

	@Test
	public void commentWithAtReachesTheSubjectAndTheChosenFriend() throws Exception {
		AppHost.logIn("U1003", "123456");
		// A comment of type 2 on S3004, which was published by U1002.
		Intent open = new Intent().putExtra("publisher_id", "U1002").putExtra("subject_id", "S3004").putExtra("comment_type", 2);
		PlayingCommentActivity a = Robolectric.buildActivity(PlayingCommentActivity.class, open).setup().get();
		a.findViewById(R.id.btn_at).performClick();
		Intent choose = next(a, ChooseFocusFanActivity.class);
		ChooseFocusFanActivity c = Robolectric.buildActivity(ChooseFocusFanActivity.class, choose).setup().get();
		AppHost.await(shows(c, "主播小叮"));
		final ListView friends = (ListView) c.findViewById(R.id.lv_focused);
		int i = 0;
		// Searches the adapter for U1001; if it is absent, getItem runs past the end and the test
		// fails.
		while (!"U1001".equals(((JSONObject) friends.getAdapter().getItem(i)).optString("UserID"))) {
			i++;
		}
		// Choosing the friend and going back finishes the chooser with a result.
		friends.performItemClick(friends.getChildAt(i), i, 0);
		c.findViewById(R.id.iv_back).performClick();
		assertTrue(c.isFinishing());
		// The two activities were built separately, so the chooser's result is handed to the
		// comment page by hand.
		shadowOf(a).receiveResult(choose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// The @ button then shows the chosen friend's name.
		assertEquals("@主播小叮", ((TextView) a.findViewById(R.id.btn_at)).getText().toString());

		String text = "真好听 " + System.nanoTime();
		final EditText input = (EditText) a.findViewById(R.id.edt_content);
		final ListView comments = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		input.setText(text);
		a.findViewById(R.id.btn_send).performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				// Item 0 is the pull strip, so more than one item means at least one comment row
				// is present.
				return input.length() == 0 && comments.getAdapter().getCount() > 1;
			}
		});
		assertTrue(shows(a, text).call());
		// The comment is addressed to the subject's publisher, U1002.
		assertEquals("U1002", row("D_Comment", "SubjectID", "S3004", "Content", text).getString("ToUserID"));
		// the first comment row (under the pull strip) opens its writer's page
		comments.performItemClick(null, 1, 0);
		// The newest comment, written by U1003, opens that user's page.
		assertEquals("U1003", next(a, AnchorActivity.class).getStringExtra("userId"));
		// The friend gets a D_PrivateMsg whose Content is JSON text holding the comment under
		// CommentContent.
		AppHost.await(stored("D_PrivateMsg", "ToUserID", "U1001", "Content", "\"CommentContent\":\"" + text, true));
		// IsAtMe is 2 for this @ notice, while the plain message inserted in the chat test used 1.
		assertEquals("2", row("D_PrivateMsg", "ToUserID", "U1001", "Content", text).getString("IsAtMe"));

		// a later comment, with nobody chosen, @s nobody
		final TextView at = (TextView) a.findViewById(R.id.btn_at);
		// After the send the @ button goes back to its default text, meaning no friend is chosen.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return at.getText().toString().equals("@我");
			}
		});
		String later = "再听一遍 " + System.nanoTime();
		input.setText(later);
		a.findViewById(R.id.btn_send).performClick();
		AppHost.await(all(stored("D_Comment", "SubjectID", "S3004", "Content", later, true), new Callable<Boolean>() {
			public Boolean call() {
				return input.length() == 0;
			}
		}));
		// Gives a late write time to land before asserting that no message was sent to U1001.
		AppHost.settle(500);
		assertEquals(null, row("D_PrivateMsg", "ToUserID", "U1001", "Content", later));
	}

	@Test
	public void reportWithOwnWordsStoresAComplaint() throws Exception {
		AppHost.logIn("U1003", "123456");
		Media m = Media.fromJSON(row("D_Audio", "AlbumID", "A2002", "RowKey", "S3003"));
		ReportActivity r = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("media", m)).setup().get();
		ListView reasons = (ListView) r.findViewById(R.id.lv_report_reasons);
		// the own-words reason, given up: no reason is chosen any more
		reasons.performItemClick(reasons.getChildAt(4), 4, 0);
		// Row 4 opens ReportEditActivity for a result; a cancelled edit clears the choice, so
		// submitting gives the choose-a-reason toast.
		Intent edit = shadowOf(r).getNextStartedActivityForResult().intent;
		shadowOf(r).receiveResult(edit, Activity.RESULT_CANCELED, null);
		r.findViewById(R.id.btn_button).performClick();
		assertEquals("请选择举报原因！！", ShadowToast.getTextOfLatestToast());

		// This time the edit page returns the note, which the report page stores as its reason.
		reasons.performItemClick(reasons.getChildAt(4), 4, 0);
		edit = shadowOf(r).getNextStartedActivityForResult().intent;
		ReportEditActivity e = Robolectric.buildActivity(ReportEditActivity.class, edit).setup().get();
		String note = "内容不实 " + System.nanoTime();
		((EditText) e.findViewById(R.id.et_report)).setText(note);
		e.findViewById(R.id.btn_button).performClick();
		// The edit page's result is handed to the report page by hand, as both were built
		// separately.
		shadowOf(r).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		final ReportActivity sent = r;
		r.findViewById(R.id.btn_button).performClick();
		// The report page finishes once the complaint is sent; the stored row names S3003 and the
		// note.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return sent.isFinishing();
			}
		});
		assertEquals("S3003", row("D_Complaint", "F_CRUser", "U1003", "Note", note).getString("AudioID"));
	}

	@Test
	public void pausingAVoiceOftenKeepsItsPlayHistoryWithoutErrors() throws Exception {
		// Exceptions left uncaught on any thread are collected here instead of going to the
		// default handler.
		final List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The old handler comes back in finally, so later tests run with it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				thrown.add(e);
			}
		});
		try {
			// A new user starts with an empty play history, so its first record must come from
			// this test.
			String user = AccountJobsTest.newUser("pw")[0];
			AppHost.logIn(user, "pw");
			PlayingNoLiveActivity p = MyContentJobsTest.play("S3001").get();
			// Forty quick play-pause clicks test that rapid toggling throws nothing.
			for (int i = 0; i < 40; i++) {
				p.findViewById(R.id.btn_play_pause).performClick();
			}
			AppHost.settle(1000);
			// Comparing with an empty list puts any caught exception into the failure message.
			assertEquals(new ArrayList<Throwable>(), thrown);
			assertEquals("S3001", new DBPlayRecord(p, user).query().get(0).getId());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void everyShareTargetEndsThroughItsSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Shares without a playing track; title, content and link make up what is sent.
		Intent open = new Intent(app, ShareListActivity.class).putExtra("shareType", "typeNoPlay").putExtra("title", "主播小叮")
				.putExtra("content", "推荐你关注").putExtra("redirectUrl", "http://www.radio-site.example/");
		String fail = app.getString(R.string.share_fail);
		// The expected toast for each of the seven targets, in list order; null means no toast, as
		// for the last, text-message target.
		String[] toasts = { "请安装微信客户端！！", "请安装微信客户端！！", fail, fail, "请安装Sina微博客户端!",
				"人人客户端不存在或现有版本不支持，请下载最新的人人客户端!!", null };
		// Whether each target finishes the share page after its click.
		boolean[] closes = { false, false, true, true, true, false, false };
		for (int i = 0; i < 7; i++) {
			// A fresh page for each target, as some targets finish the page.
			ShareListActivity s = Robolectric.buildActivity(ShareListActivity.class, open).setup().get();
			ListView targets = (ListView) s.findViewById(R.id.lv);
			assertEquals(7, targets.getAdapter().getCount());
			// Resetting makes a toast from the previous target unable to pass as this one's, and
			// lets null be checked.
			ShadowToast.reset();
			targets.performItemClick(targets.getChildAt(i), i, 0);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(closes[i], s.isFinishing());
			if (i == 6) {
				// The text-message target opens an smsto: intent whose body starts with the
				// content followed by the link.
				Intent sms = shadowOf(s).getNextStartedActivity();
				assertEquals("smsto:", sms.getDataString());
				assertTrue(sms.getStringExtra("sms_body").startsWith("推荐你关注 http://www.radio-site.example/"));
			}
		}

	}
}
