/*
 * Drives the Find tab and the screens it opens against an in-process backend, checking what each
 * screen lists and which activity each tap starts. Each test builds a real activity with
 * Robolectric. It then polls with AppHost.await until asynchronously loaded adapters reach an
 * expected count before asserting. Launched screens are read back as Intents from AppHost.next(),
 * so tests drain or consume that queue in the same order as their clicks. The helpers search,
 * tapRow, rows and count are shared across the tests, and count reads backend rows directly to
 * confirm that a UI action reached the server.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.CircledImageAdapter;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.view.AutoScrollViewPager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import backend.Backend;
import host.AppHost;
import host.HostRunner;

/** C1-C6: the Find tab and the screens it opens. */
@RunWith(HostRunner.class)
public class FindJobsTest {

	@BeforeClass
	public static void server() {
		// Runs once before any test in the class. Every assertion below expects fixture rows such
		// as U1001, A2002 and S3002 to be present in this backend.
		Backend.startForTests();
	}

	@Test
	public void c1BannerShowsTheRecommendedImagesAndScrollsOn() throws Exception {
		// setup() takes the activity through create, start and resume, so its fragments exist and
		// have views before they are searched.
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View find = null;
		// The Find tab is found by type among the attached fragments. If none is a FindFragment,
		// find stays null and the next lookup throws a NullPointerException.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FindFragment) {
				find = f.getView();
			}
		}
		final AutoScrollViewPager pager = (AutoScrollViewPager) find.findViewById(R.id.vp_scroll);
		final CircledImageAdapter banner = (CircledImageAdapter) pager.getAdapter();
		// The banner's images load asynchronously, so the test waits until the adapter reports
		// exactly three real items before reading any URL.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getRealCount() == 3;
			}
		});
		// OrderNum, descending (OrderAsc "1"); the pager wraps round the three
		assertEquals(Dynamic.getPhotoUrl("img-green"), banner.getItemURL(0));
		// Index 5 still maps onto a real image because the pager wraps: with three real items, 5
		// mod 3 is 2, the third image.
		assertEquals(Dynamic.getPhotoUrl("img-orange"), banner.getItemURL(5));
		assertTrue(pager.isAutoScrolling());
		// After 5100 ms have been advanced, the pager is expected to have auto-scrolled exactly
		// one page, from item 0 to item 1.
		AppHost.settle(5100);
		assertEquals(1, pager.getCurrentItem());
		// A positive measured width shows that the indicator was actually laid out, not merely
		// inflated.
		assertTrue(find.findViewById(R.id.cycle_indicator).getMeasuredWidth() > 0);
		// buttons and screens are parallel arrays: the i-th button must start the i-th activity.
		int[] buttons = { R.id.et_search, R.id.btn_shake_shake, R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		Class<?>[] screens = { SearchActivity.class, ShakeShakeActivity.class, Find_CategoriesActivity.class,
				Find_RankingActivity.class, Find_TopicActivity.class, Find_CampaignListActivity.class };
		// Drains every intent already queued, so each next() in the loop below returns the one
		// started by its own click.
		while (AppHost.next() != null) {
		}
		for (int i = 0; i < buttons.length; i++) {
			find.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), AppHost.next().getComponent().getClassName());
		}
	}

	/** Types a keyword under the given filter and waits for at least that many rows; returns the list. */
	private static ListView search(Activity a, int filter, String keyword, final int rows) throws Exception {
		((android.widget.RadioButton) a.findViewById(filter)).setChecked(true);
		// Checking the radio button before typing selects the filter the search uses. The search
		// itself is fired through onEditorAction with IME_ACTION_SEARCH, the same path as the
		// keyboard's search key.
		AutoCompleteTextView word = (AutoCompleteTextView) a.findViewById(R.id.et_search);
		// getRefreshableView unwraps the pull-to-refresh wrapper to the inner ListView. Its
		// position 0 is not a data row, as tapRow shows, so the wait below needs a count above
		// rows; for example, rows 3 waits for at least 4 entries.
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_search)).getRefreshableView();
		word.setText(keyword);
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > rows;
			}
		});
		return list;
	}

	/**
	 * Row numbers are data-row indexes. Position 0 of the list is skipped, so row 0 clicks
	 * position 1. The method returns whatever AppHost.next() yields after the click.
	 */
	private static Intent tapRow(ListView list, int row) {
		list.performItemClick(null, row + 1, 0);
		return AppHost.next();
	}

	@Test
	public void c2SearchOpensAnchorAlbumOrVoiceAndKeepsTheKeywords() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// 全部: anchors, then albums, then voices
		ListView list = search(a, R.id.rb_all, "小咚", 3);
		// Under the 全部 filter, row 0 opens an anchor screen and row 1 an album screen, in the
		// order the comment above gives.
		assertEquals(AnchorActivity.class.getName(), tapRow(list, 0).getComponent().getClassName());
		Intent album = tapRow(list, 1);
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// rowkey is the extra AlbumActivity receives; here it must name the album fixture A2002.
		assertEquals("A2002", album.getStringExtra("rowkey"));
		// The anchor filter reuses the same list view; waiting with rows 1 needs a count of at
		// least 2, one data row past position 0.
		list = search(a, R.id.rb_zhubo, "小叮", 1);
		assertEquals("U1001", tapRow(list, 0).getStringExtra("userId"));
		list = search(a, R.id.rb_voice, "星光", 1);
		Intent voice = tapRow(list, 0);
		assertEquals(PlayingNoLiveActivity.class.getName(), voice.getComponent().getClassName());
		// A voice is handed over as an ArrayList of Media serialized under "media", and the first
		// entry carries the audio id.
		assertEquals("S3002", ((java.util.ArrayList<org.videolan.libvlc.Media>) voice.getSerializableExtra("media")).get(0).getAudioId());
		// Keywords are kept newest first and comma-joined in the history_strs preferences. The
		// three searches 小咚, 小叮, 星光 therefore read back as 星光,小叮,小咚.
		assertEquals("星光,小叮,小咚", a.getSharedPreferences("history_strs", 0).getString("history", ""));
		// pulled up right after the filter changed, the list starts at its first page
		((android.widget.RadioButton) a.findViewById(R.id.rb_album)).setChecked(true);
		((AutoCompleteTextView) a.findViewById(R.id.et_search)).setText("睡前");
		// Pull-up is called directly, with a null view, right after the filter and keyword
		// changed. The list must start again at its first page, so its first row is again album
		// A2002.
		a.onPullUpToRefresh(null);
		// Copied into a final local so the anonymous Callable can read it; it is the same ListView
		// object as list.
		final ListView albums = list;
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return albums.getAdapter().getCount() > 1;
			}
		});
		assertEquals("A2002", tapRow(albums, 0).getStringExtra("rowkey"));
	}

	@Test
	public void c3ShakeShowsARandomPickOfTheChosenKindAndOpensIt() throws Exception {
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		android.hardware.Sensor accel = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		// Registers an accelerometer with the shadow SensorManager, and the readings below are
		// pushed to listeners through that same shadow.
		shadowOf(sensors).addSensor(accel);
		final ShakeShakeActivity a = Robolectric.buildActivity(ShakeShakeActivity.class).setup().get();
		int[] tabs = { R.id.rb_anchor, R.id.rb_album, R.id.rb_voice };
		String[] screens = { AnchorActivity.class.getName(), AlbumActivity.class.getName(), PlayingNoLiveActivity.class.getName() };
		for (int i = 0; i < 3; i++) {
			((android.widget.RadioButton) a.findViewById(tabs[i])).setChecked(true);
			// a phone at rest gives no shake; one axis over 19 m/s2 does
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0, 0, 9.8f }).build());
			// Advancing 1500 ms after the resting reading gives any delayed reaction time to
			// appear, so the GONE check shows that the reading was ignored.
			AppHost.settle(1500);
			assertEquals(View.GONE, a.findViewById(R.id.rl_result).getVisibility());
			// x = 25 is over the 19 m/s2 named above, so this reading counts as a shake and a
			// result must become visible.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 25, 0, 9.8f }).build());
			AppHost.await(new Callable<Boolean>() {
				public Boolean call() {
					return a.findViewById(R.id.rl_result).getVisibility() == View.VISIBLE;
				}
			});
			// The shown name is captured before the tap, so it can be compared with the backend
			// record that the launched screen points at.
			String name = ((android.widget.TextView) a.findViewById(R.id.tv_name)).getText().toString();
			a.findViewById(R.id.rl_result).performClick();
			Intent open = AppHost.next();
			assertEquals(screens[i], open.getComponent().getClassName());
			// Each kind names its record differently: anchors by userId, albums by rowkey, and
			// voices by the audio id of the first Media in the serialized list.
			String key = i == 0 ? open.getStringExtra("userId") : i == 1 ? open.getStringExtra("rowkey")
					: ((java.util.ArrayList<org.videolan.libvlc.Media>) open.getSerializableExtra("media")).get(0).getAudioId();
			// The table follows the same index; for example, i = 1 reads D_Album. Anchors are
			// compared on UserName, albums and voices on Name.
			String table = new String[] { "UserTable", "D_Album", "D_Audio" }[i];
			JSONObject row = JNTV.queryByPrimarykey(table, key).getJSONObject("ResponseObject").getJSONObject(table);
			assertEquals(row.optString(i == 0 ? "UserName" : "Name"), name);
			// Advances 2000 ms between kinds. The next pass again expects the result panel GONE
			// after a resting reading, so this result must be gone by then.
			AppHost.settle(2000);
		}
	}

	@Test
	public void c4ACategoryOfTheSceneGridListsItsAlbums() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(Find_CategoriesActivity.class).setup().get();
		// The scene fragment attaches asynchronously, so the test waits for it before reaching
		// into its view.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.getSupportFragmentManager().findFragmentById(R.id.fl_changjing) != null;
			}
		});
		final android.widget.GridView scenes = (android.widget.GridView) a.getSupportFragmentManager()
				.findFragmentById(R.id.fl_changjing).getView().findViewById(R.id.gv_noscroll);
		// Exactly two scene categories are expected; the adapter may still be null while loading,
		// hence the null check.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return scenes.getAdapter() != null && scenes.getAdapter().getCount() == 2;
			}
		});
		// Position 1 here is the second grid cell, which must carry RowKey 3002; no offset is
		// applied as in tapRow.
		scenes.performItemClick(null, 1, 0);
		Intent category = AppHost.next();
		assertEquals("3002", category.getStringExtra("RowKey"));
		// The detail screen is built from the captured intent, so it receives exactly the extras
		// that the grid tap produced.
		Activity detail = Robolectric.buildActivity(CategoryDetailActivity.class, category).setup().get();
		assertEquals("通勤", ((android.widget.TextView) detail.findViewById(R.id.tv_num1_title)).getText().toString());
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
		// visibleTexts checks that the album title is on screen, not just present in the adapter.
		assertTrue(AppHost.visibleTexts(detail).contains("通勤新闻"));
		assertEquals("A2003", tapRow(list, 0).getStringExtra("rowkey"));
	}

	/** The rows of a table whose column has the value, as the backend keeps them. */
	static int count(String table, String column, String value, String column2, String value2) throws Exception {
		// Fetches every row matching the first column, with Integer.MAX_VALUE as the page size,
		// then filters locally on the second column. For example, FanID U1003 rows are narrowed to
		// those whose UserID is U1002.
		org.json.JSONArray rows = JNTV.queryCommon(table, column, value, "", "", 0, Integer.MAX_VALUE)
				.getJSONObject("ResponseObject").getJSONArray(table);
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			// optString gives an empty string for a missing column, so a row without column2 never
			// matches a non-empty value2.
			n += value2.equals(rows.getJSONObject(i).optString(column2)) ? 1 : 0;
		}
		return n;
	}

	private static ListView rows(Activity a) throws Exception {
		// Waits until the list holds more than one entry, meaning at least one data row past
		// position 0, then returns the inner ListView.
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
		return list;
	}

	@Test
	public void c5EachRankingListsItsRowsOpensThemAndAnchorsCanBeFollowed() throws Exception {
		// Logs in first, because following needs a user; U1003 is the fan whose D_UserFans rows
		// are counted below.
		AppHost.logIn("U1003", "123456");
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Binding to DownloadService is answered with the binder of a locally built instance, so
		// the download tap in ranking 4 reaches a real service.
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, DownloadService.class),
				Robolectric.buildService(DownloadService.class).get().onBind(null));
		Activity ranking = Robolectric.buildActivity(Find_RankingActivity.class).setup().get();
		ListView board = (ListView) ranking.findViewById(R.id.lv_ranking);
		Class<?>[] targets = { AnchorActivity.class, AlbumActivity.class, PlayingNoLiveActivity.class };
		// kind maps each of the seven rankings to its target in targets: 0 anchor, 1 album, 2
		// voice. For example, ranking 4 opens AlbumActivity rows.
		int[] kind = { 0, 0, 0, 1, 1, 2, 2 };
		// recommended lists follow the D_Recommand rows; the others are by heat or date
		String[][] recommended = { null, { "主播小叮", "主播小咚" }, null, null, { "夜听音乐", "睡前故事" }, null, { "星光", "月亮船" } };
		for (int i = 0; i < 7; i++) {
			board.performItemClick(null, i, 0);
			Intent open = AppHost.next();
			// Fails, with the class name as the message, if the target activity cannot be resolved
			// through the package manager.
			assertTrue(open.getComponent().getClassName(), app.getPackageManager().resolveActivity(open, 0) != null);
			// The target screen is built from the ranking's own intent, so it loads that ranking's
			// rows.
			Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName())
					.asSubclass(Activity.class), open).setup().get();
			ListView list = rows(screen);
			if (recommended[i] != null) {
				java.util.List<String> texts = AppHost.visibleTexts(screen);
				// indexOf above 0 requires the first name to be shown but not as the very first
				// text. The next check keeps the two names in their D_Recommand order.
				assertTrue(texts.indexOf(recommended[i][0]) > 0);
				assertTrue(texts.indexOf(recommended[i][0]) < texts.indexOf(recommended[i][1]));
			}
			if (i == 1) {
				// 主播小咚 (row 1): follow, then unfollow
				for (int type = 0; type < 2; type++) {
					// Position 2 is 主播小咚, row 1 after the non-data position 0. getView builds a
					// fresh row view, and its follow button is clicked twice: once to follow, once
					// to unfollow.
					list.getAdapter().getView(2, null, list).findViewById(R.id.btn_focus_anchor).performClick();
					// On the first pass, type 0 expects one D_UserFans row after following; on the
					// second, type 1 expects zero after unfollowing.
					final int want = 1 - type;
					AppHost.await(new Callable<Boolean>() {
						public Boolean call() throws Exception {
							return count("D_UserFans", "FanID", "U1003", "UserID", "U1002") == want;
						}
					});
					AppHost.settle(500);
				}
			}
			if (i == 4) {
				// 夜听音乐: its two approved voices go to the download queue
				org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
				// Position 1 is the first data row, 夜听音乐, and its download button is pressed with
				// storage marked as mounted.
				list.getAdapter().getView(1, null, list).findViewById(R.id.btn_download_audio).performClick();
				AppHost.await(new Callable<Boolean>() {
					public Boolean call() {
						com.landalin.jntv.db.DBDownload db = com.landalin.jntv.db.DBDownload.getInstance(RuntimeEnvironment.getApplication());
						// Both voices, S3001 and S3002, must be in the downloading table, one row
						// each, summing to 2.
						return db.queryMediaByCodeDownloading("S3001").size() + db.queryMediaByCodeDownloading("S3002").size() == 2;
					}
				});
			}
			// After any extra checks, the first data row of every ranking must open the screen for
			// that ranking's kind.
			assertEquals(targets[kind[i]].getName(), tapRow(list, 0).getComponent().getClassName());
		}
	}

	@Test
	public void c6TopicsShowEveryGroupOpenAndATapKeepsItOpen() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(Find_TopicActivity.class).setup().get();
		// A short settle lets the fragment finish its start-up before the groups are inspected.
		AppHost.settle(100);
		assertEquals("话题", ((android.widget.TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) a.getSupportFragmentManager()
				.findFragmentById(R.id.fl_huati).getView();
		int groups = list.getExpandableListAdapter().getGroupCount();
		assertTrue(groups > 0);
		for (int g = 0; g < groups; g++) {
			assertTrue(list.isGroupExpanded(g));
		}
		// Tapping the first group must not collapse it; it stays expanded.
		list.performItemClick(null, 0, 0);
		assertTrue(list.isGroupExpanded(0));
	}
}
