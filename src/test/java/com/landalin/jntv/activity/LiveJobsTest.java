/*
 * Exercises the live-radio features against a backend started once per class. These are the
 * channel pages on the live tab, the live player, the per-day schedule with bookings and alarms,
 * the sleep timer with the now-playing icon, and the chat room. Before each test,
 * ShadowMediaPlayer is told that every source lasts 60000 ms, the shared AudioServiceController is
 * given an empty list, and U1003 is logged in, so playback and login from one test do not carry
 * into the next. Asynchronous loads are awaited with AppHost.until or waitFor, and started screens
 * are read back as Intents from AppHost.next(). Tests that write their own rows add a
 * System.nanoTime() suffix, so each run uses fresh ids.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.DataUtil.DateUtil;
import com.landalin.jntv.db.DBReservation;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.receiver.AlarmReceiver;
import com.landalin.jntv.tool.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import backend.Backend;
import host.AppHost;
import host.HostRunner;

/** B4 live channels, B5 live player, B6 schedule and bookings, B7 sleep timer and now-playing icon, F1 chat room. */
@RunWith(HostRunner.class)
public class LiveJobsTest {

	/**
	 * The controller instance obtained from getInstance(); it is reset in stopPlayer and read by
	 * the tests to check what is playing.
	 */
	private AudioServiceController player;

	@BeforeClass
	public static void startBackend() {
		Backend.startForTests();
	}

	@Before
	public void stopPlayer() {
		// Every data source reports a 60000 ms duration and a 0 ms preparation delay, so the
		// shadow player can prepare without real media.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		player = AudioServiceController.getInstance();
		// Loads an empty list into the shared controller, so each test starts with no queued
		// media.
		player.loadMedia(Collections.<Media>emptyList(), 0, false);
		// Bookings and sent chat messages below are expected under this user, U1003.
		AppHost.logIn("U1003", "123456");
	}

	/** The channel as RadioFragment hands it to the player. */
	private static Media channel(String id) throws Exception {
		return Media.fromJSON(JNTV.queryByPrimarykey("D_Media", id).getJSONObject("ResponseObject").getJSONObject("D_Media"), true);
	}

	private static int icon(View v) {
		// Compares images by the resource id the drawable was created from, so assertions can name
		// R.drawable or R.anim ids directly.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static void waitFor(final Activity a, final String text) throws Exception {
		// Polls for up to 5000 ms and fails, with the awaited text as the message, if that text
		// never becomes visible.
		assertTrue(text, AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.visibleTexts(a).contains(text);
			}
		}, 5000));
	}

	private static MainActivity liveTab() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the live tab and returns only once 叮咚音乐台 is visible, so callers start with
		// channels loaded.
		a.findViewById(R.id.btn_liveprogram).performClick();
		waitFor(a, "叮咚音乐台");
		return a;
	}

	@Test
	public void channelListsPlayAndPauseARowAndOpenThePlayer() throws Exception {
		MainActivity a = liveTab();
		assertTrue(AppHost.visibleTexts(a).contains("早安音乐"));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Takes the pager's child 0 and its ListView, which uses android.R.id.list.
		ListView list = (ListView) pager.getChildAt(0).findViewById(android.R.id.list);
		String stream = channel("M4001").getLocation();

		// Child 1 is the M4001 row. Tapping its button loads that stream into the shared player
		// and swaps the icon to ic_suspend; a second tap pauses playback and restores ic_play.
		list.getChildAt(1).findViewById(R.id.btn_play_pause).performClick();
		// Advances 300 ms so the player can report its state before isPlaying is read.
		AppHost.settle(300);
		assertTrue(player.isPlaying());
		assertEquals(stream, player.getCurrentMediaLocation());
		assertEquals(R.drawable.ic_suspend, icon(list.getChildAt(1).findViewById(R.id.btn_play_pause)));
		list.getChildAt(1).findViewById(R.id.btn_play_pause).performClick();
		AppHost.settle(300);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.ic_play, icon(list.getChildAt(1).findViewById(R.id.btn_play_pause)));

		// Clicking the row itself, rather than its button, starts PlayingLiveActivity with the
		// channel's Media parcelled under "media".
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent live = AppHost.next();
		assertEquals(PlayingLiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(stream, ((Media) live.getParcelableExtra("media")).getLocation());

		// Jumps to pages 2 and 3 without animation; each page's own channel name must appear
		// within 5000 ms.
		pager.setCurrentItem(2, false);
		waitFor(a, "叮咚故事台");
		pager.setCurrentItem(3, false);
		waitFor(a, "校园之声");
	}

	@Test
	public void livePlayerPlaysTheChannelShowsItsProgramAndLeadsOn() throws Exception {
		Media media = channel("M4001");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PlayingLiveActivity.class).putExtra("media", media);
		PlayingLiveActivity a = Robolectric.buildActivity(PlayingLiveActivity.class, in).setup().get();
		// The anchor name appearing shows that the programme data has loaded; playback is expected
		// to have started on its own, checked after a short settle.
		waitFor(a, "主播小咚");
		AppHost.settle(300);
		assertTrue(player.isPlaying());
		assertEquals(media.getLocation(), player.getCurrentMediaLocation());
		assertEquals(R.drawable.btn_live_pause, icon(a.findViewById(R.id.btn_play_pause)));
		a.findViewById(R.id.btn_play_pause).performClick();
		AppHost.settle(300);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.btn_live_play, icon(a.findViewById(R.id.btn_play_pause)));

		a.findViewById(R.id.rl_anchor1).performClick();
		assertEquals("U1002", AppHost.next().getStringExtra("userId"));
		a.findViewById(R.id.btn_hotline).performClick();
		// Item 1 of the latest dialog must start a dial intent, checked through the intent's data
		// string.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("tel:025-80000002", AppHost.next().getDataString());
		a.findViewById(R.id.btn_comment).performClick();
		Intent comment = AppHost.next();
		assertEquals("M4001", comment.getStringExtra("subject_id"));
		// Comments for this screen are keyed by the channel id under subject_id, with comment_type
		// 3.
		assertEquals(3, comment.getIntExtra("comment_type", 0));
		a.findViewById(R.id.btn_share).performClick();
		Intent share = AppHost.next();
		assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(media.getLocation(), share.getStringExtra("musicUrl"));
		a.findViewById(R.id.tv_broadcast).performClick();
		assertEquals(ClockStopActivity.class.getName(), AppHost.next().getComponent().getClassName());

		int[] details = { R.id.btn_channel_detail, R.id.btn_program_detail };
		String[] shown = { "叮咚音乐台，全天直播", "早安音乐（星期一）" };
		// Opens the more menu afresh for each detail button; the ChannelDetailActivity built from
		// the started intent must show the matching text.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btn_more).performClick();
			ShadowDialog.getLatestDialog().findViewById(details[i]).performClick();
			waitFor(Robolectric.buildActivity(ChannelDetailActivity.class, AppHost.next()).setup().get(), shown[i]);
		}
		a.findViewById(R.id.btn_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_menu_list).performClick();
		assertEquals("M4001", AppHost.next().getStringExtra("mediaId"));
		// Opening the schedule from the menu must also finish the live player.
		assertTrue(a.isFinishing());
	}

	private static String day(int offset) {
		// Formats today plus offset days as yyyy-MM-dd; for example, -1 gives yesterday. This is
		// the form passed to isReservated and parsed for the alarm time.
		return new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.getDate(offset));
	}

	private static String program(String media, int day, String name, String from, String to) throws Exception {
		// Inserts one D_Program row for the channel on the weekday of the given offset and returns
		// the RowKey the backend assigned. SegmentID is unique per channel and offset, and
		// ReviewGuid is what a replay later plays through Dynamic.formURL.
		return JNTV.insertOrUpdate(new JSONObject().put("D_Program", new JSONObject().put("Name", name).put("MediaID", media)
				.put("WeekDay", FileUtil.convert2WeekInLocal(day(day))).put("F_BeginTime", from).put("F_EndTime", to)
				.put("SegmentID", "SEG-" + media + day).put("ReviewGuid", "tone-550"))).getJSONObject("ResponseObject")
				.getJSONObject("D_Program").getString("RowKey");
	}

	@Test
	public void scheduleReplaysAPastProgramGoesLiveAndBooksAFutureOne() throws Exception {
		// A fresh channel id keeps these three programmes apart from rows left by earlier runs.
		String ch = "M-B6-" + System.nanoTime();
		program(ch, -1, "昨日早间", "07:00", "08:00");
		program(ch, 0, "全天直播", "00:00", "24:00");
		String future = program(ch, 1, "明日早间", "07:00", "08:00");
		// The live tab is opened so the main screen can later show the booked programme on its
		// page 1.
		MainActivity main = liveTab();
		Media media = channel("M4001");
		// MenuActivity gets the fresh schedule id but the M4001 Media, so going live plays M4001's
		// stream.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("mediaId", ch).putExtra("media", media);
		MenuActivity a = Robolectric.buildActivity(MenuActivity.class, in).setup().get();
		waitFor(a, "全天直播");
		Fragment menu = a.getSupportFragmentManager().findFragmentById(R.id.fl_content_menu);
		ListView[] days = new ListView[3];
		// The day pages are found by the tag FragmentPagerAdapter gives them,
		// android:switcher:<pager id>:<position>. Position 0 holds yesterday, 1 today and 2
		// tomorrow, matching the offsets inserted above.
		for (int i = 0; i < 3; i++) {
			days[i] = ((ListFragment) menu.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)).getListView();
		}
		// A programme from yesterday shows the replay icon, ic_huiting.
		assertEquals(R.drawable.ic_huiting, icon(days[0].getChildAt(0).findViewById(R.id.tv_program_button)));

		// Tapping today's all-day programme goes live, starting a screen with the channel's stream
		// as its Media.
		days[1].performItemClick(days[1].getChildAt(0), 0, 0);
		assertEquals(media.getLocation(), ((Media) AppHost.next().getParcelableExtra("media")).getLocation());

		DBReservation bookings = new DBReservation(a, "U1003");
		// The first tap on tomorrow's programme books it: isReservated returns something other
		// than -1, the icon becomes ic_yiyuyue, and an alarm aimed at AlarmReceiver is set.
		days[2].performItemClick(days[2].getChildAt(0), 0, 0);
		assertTrue(bookings.isReservated(ch, future, day(1)) != -1);
		assertEquals(R.drawable.ic_yiyuyue, icon(days[2].getChildAt(0).findViewById(R.id.tv_program_button)));
		ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm fires at the programme's start: tomorrow's date at 07:00, parsed in the
		// default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day(1) + " 07:00").getTime(), alarm.triggerAtTime);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
		// The booked programme must also appear on the main screen's live page 1.
		waitFor(main, "明日早间");
		// A second tap on the same row cancels the booking, so isReservated returns -1 again.
		days[2].performItemClick(days[2].getChildAt(0), 0, 0);
		assertEquals(-1, bookings.isReservated(ch, future, day(1)));

		// Tapping yesterday's programme replays it. The player loads the ReviewGuid URL, and
		// PlayingLiveActivity is started with the programme JSON under programObject.
		days[0].performItemClick(days[0].getChildAt(0), 0, 0);
		AppHost.settle(1000);
		assertEquals(Dynamic.formURL("tone-550"), player.getCurrentMediaLocation());
		Intent replay = AppHost.next();
		assertEquals("昨日早间", new JSONObject(replay.getStringExtra(PlayingLiveActivity.programObject)).getString("Name"));
		waitFor(Robolectric.buildActivity(PlayingLiveActivity.class, replay).setup().get(), "昨日早间");
	}

	@Test
	public void bookingTwoOfTomorrowsProgrammesKeepsBothAlarms() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("mediaId", "M4001")
				.putExtra("media", channel("M4001"));
		MenuActivity a = Robolectric.buildActivity(MenuActivity.class, in).setup().get();
		waitFor(a, "夜听");
		Fragment menu = a.getSupportFragmentManager().findFragmentById(R.id.fl_content_menu);
		// Tag position 2 is tomorrow's page, whose first two rows are booked in turn.
		ListView tomorrow = ((ListFragment) menu.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2")).getListView();
		tomorrow.performItemClick(tomorrow.getChildAt(0), 0, 0);
		tomorrow.performItemClick(tomorrow.getChildAt(1), 1, 0);
		// The second booking must add an alarm rather than replace the first, leaving two
		// scheduled.
		assertEquals(2, shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void sleepTimerCountsDownAndPausesAndTheNowPlayingIconOpensThePlayer() throws Exception {
		ClockStopActivity c = Robolectric.buildActivity(ClockStopActivity.class).setup().get();
		final JNTVApplication app = (JNTVApplication) c.getApplication();
		((CheckBox) c.findViewById(R.id.tgbtn)).setChecked(true);
		ListView times = (ListView) c.findViewById(R.id.lv_time);
		// With the toggle on, choosing row 0 starts a countdown. 09:59 on screen shows that it has
		// ticked, and getClockDistance must equal 10 * 60 * 1000 = 600000 ms.
		times.performItemClick(times.getChildAt(0), 0, 0);
		waitFor(c, "09:59");
		assertEquals(10 * 60 * 1000, app.getClockDistance());
		assertEquals(View.VISIBLE, times.getChildAt(0).findViewById(R.id.iv_select_icon).getVisibility());
		// M4001 is loaded into the player, so the now-playing icon has a live channel to show and
		// reopen.
		player.loadMedia(Arrays.asList(channel("M4001")), 0, false);
		// the channels still load while the timer waits
		ImageView nowPlaying = (ImageView) liveTab().findViewById(R.id.iv_live_playing);
		((CheckBox) c.findViewById(R.id.tgbtn)).setChecked(false);
		// Unchecking the toggle stops the clock; the icon still shows the playing animation.
		assertFalse(app.isClockRunning());
		assertEquals(R.anim.play_icon_animation, icon(nowPlaying));
		// Sets a short stop time directly on the application; within 5000 ms both the player and
		// the clock must stop.
		app.setStopTime(200);
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return !player.isPlaying() && !app.isClockRunning();
			}
		}, 5000));
		// Once paused, the icon shows the paused drawable, and tapping it still opens the live
		// player for the loaded channel.
		assertEquals(R.drawable.topbar_musicplayer_pause, icon(nowPlaying));
		nowPlaying.performClick();
		assertEquals(PlayingLiveActivity.class.getName(), AppHost.next().getComponent().getClassName());
		player.loadMedia(Arrays.asList(Media.fromJSON(JNTV.queryByPrimarykey("D_Audio", "S3001").getJSONObject("ResponseObject")
				.getJSONObject("D_Audio"))), 0, false);
		// After audio S3001 is loaded, the test waits until it plays with a known length. The icon
		// must then open PlayingNoLiveActivity instead.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return player.isPlaying() && player.getLength() > 0;
			}
		});
		AppHost.settle(500);
		nowPlaying.performClick();
		Intent voice = AppHost.next();
		assertEquals(PlayingNoLiveActivity.class.getName(), voice.getComponent().getClassName());
		PlayingNoLiveActivity shown = Robolectric.buildActivity(PlayingNoLiveActivity.class, voice).setup().get();
		waitFor(shown, "晚风");
		waitFor(shown, "主播小叮");
	}

	@Test
	public void chatRoomShowsTheProgramsChatOldestFirstAndSendsAMessage() throws Exception {
		// A fresh programme id keeps this chat apart from messages left by earlier runs.
		String program = "P-F1-" + System.nanoTime();
		for (String text : new String[] { "第一条", "第二条" }) {
			JNTV.insertOrUpdate(new JSONObject().put("D_Comment", new JSONObject().put("SubjectID", program).put("F_CRUser", "U1002")
					.put("F_CRUserName", "主播小咚").put("Content", text).put("ObjectType", "3").put("CommentType", "2").put("F_CRDATE", "")));
			// Sleeps over a second between inserts, so the two comments are stored at different
			// times and the oldest-first order is testable.
			Thread.sleep(1100);
		}
		ChatroomActivity c = Robolectric.buildActivity(ChatroomActivity.class, new Intent().putExtra("id", program)).setup().get();
		waitFor(c, "主播小咚");
		((EditText) c.findViewById(R.id.et_sendmessage)).setText("早上好");
		c.findViewById(R.id.btn_send).performClick();
		final ListView list = (ListView) c.findViewById(R.id.listView);
		// The sent message must join the two seeded ones, making three entries within 5000 ms.
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		}, 5000));
		String shown = "";
		for (int i = 0; i < 3; i++) {
			// Each text is followed by a space, so the expected string ends in one.
			shown += ((JSONObject) list.getAdapter().getItem(i)).getString("Content") + " ";
		}
		assertEquals("第一条 第二条 早上好 ", shown);
		// The backend's third chat row must be the sent message, attributed to the logged-in U1003
		// with ObjectType 3.
		JSONObject sent = JNTV.getLiveChats(program).getJSONObject("ResponseObject").getJSONArray("D_Comment").getJSONObject(2);
		assertEquals("U1003:3:早上好", sent.getString("F_CRUser") + ":" + sent.getString("ObjectType") + ":" + sent.getString("Content"));
	}
}
