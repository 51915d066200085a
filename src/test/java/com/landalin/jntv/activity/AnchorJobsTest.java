/*
 * Robolectric tests for the anchor page, the fans and follows lists and the private chat, each run
 * against the test backend after it is started once for the class. Each test logs a user in
 * through AppHost, builds the activity with the intent or extras it reads, then waits with
 * AppHost.await until the screen or a backend query reflects the action. Follow state is read
 * straight from the D_UserFans table by follows, and list rows are found by their JSON data
 * through rowOf, not by position. Backend rows outlive a test, so the follows made here are undone
 * before each test ends.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.AppHost;

/** D1 anchor page, D2 follows/fans lists, D3 private chat. */
@RunWith(RobolectricTestRunner.class)
public class AnchorJobsTest {

	@BeforeClass
	public static void server() {
		// Started before any test runs, because every test reads or writes through JNTV.
		Backend.startForTests();
	}

	/** Whether the backend holds a D_UserFans row: fan follows user. */
	private static boolean follows(String fan, String user) throws Exception {
		// Queries the rows whose FanID is the fan and scans them for the user; a fan with no rows
		// gives an empty array and so false.
		JSONArray rows = JNTV.queryCommon("D_UserFans", "FanID", fan, "F_CRDATE", "1", 0, Integer.MAX_VALUE)
				.getJSONObject("ResponseObject").getJSONArray("D_UserFans");
		for (int i = 0; i < rows.length(); i++) {
			// optString yields an empty string for a missing UserID, so such a row never matches.
			if (user.equals(rows.getJSONObject(i).optString("UserID"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anchorPageFollowsMessagesAndShares() throws Exception {
		// U1002 is the viewer and U1001 owns the page, so the follow clicks below create and
		// remove a U1002 to U1001 row.
		AppHost.logIn("U1002", "123456");
		// The manifest must route this innerUser URI to AnchorActivity; the same intent then
		// builds the activity, which takes the user from its data.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("innerUser://U1001"));
		assertEquals(AnchorActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		final AnchorActivity a = Robolectric.buildActivity(AnchorActivity.class, view).setup().get();
		// Profile data loads asynchronously, so the test polls until both the name and the
		// signature texts are on screen.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.visibleTexts(a).contains("主播小叮") && AppHost.visibleTexts(a).contains("每晚十点陪你听歌");
			}
		});
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1, false);
		// After the pager jumps to its second page without animation, this waits for a text that
		// only that page shows.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.visibleTexts(a).contains("今晚十点不见不散");
			}
		});
		// Each wait needs both the toast and the backend row, so the checked state is asserted
		// only once the screen and the server agree.
		final RadioButton focus = (RadioButton) a.findViewById(R.id.rb_focus);
		focus.performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "关注用户成功".equals(ShadowToast.getTextOfLatestToast()) && follows("U1002", "U1001");
			}
		});
		assertTrue(focus.isChecked());
		// A second click on the same button unfollows, leaving no U1002 to U1001 row behind.
		focus.performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "取消关注成功".equals(ShadowToast.getTextOfLatestToast()) && !follows("U1002", "U1001");
			}
		});
		assertFalse(focus.isChecked());

		// getNextStartedActivity hands out started intents in order, so each click's intent is
		// read right after that click.
		a.findViewById(R.id.tv_private_msg).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(AnchorPrivateMsgActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen is told who to talk to through the id and name extras.
		assertEquals("U1001", chat.getStringExtra("id"));
		assertEquals("主播小叮", chat.getStringExtra("name"));
		a.findViewById(R.id.tv_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("主播小叮", share.getStringExtra("title"));
	}

	/** The row of the list whose column holds the value, -1 if none. */
	private static int rowOf(ListView list, String column, String value) {
		// Matches on adapter data because the row order comes from the backend; an empty adapter
		// gives -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is cast to JSONObject, so this fits only lists backed by JSON
			// rows.
			if (value.equals(((JSONObject) list.getAdapter().getItem(i)).optString(column))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void fansListFollowsBackAndFocusListUnfollows() throws Exception {
		// U1002 opens the fans list of U1001, in which U1003 is expected as a fan.
		AppHost.logIn("U1002", "123456");
		Activity fans = Robolectric.buildActivity(FansActivity.class, new Intent().putExtra("userId", "U1001")).setup().get();
		final ListView list = (ListView) fans.findViewById(R.id.lv_list);
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(list, "FanID", "U1003") >= 0;
			}
		});
		// settle lets the list lay out its rows; getChildAt counts visible children, which equal
		// adapter positions only while the list sits at its top.
		AppHost.settle(100);
		assertTrue(AppHost.visibleTexts(fans).contains("听众阿福"));
		// The row's focus button makes the viewer follow this fan back, which the wait checks in
		// the backend.
		list.getChildAt(rowOf(list, "FanID", "U1003")).findViewById(R.id.btn_focus_anchor).performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return follows("U1002", "U1003");
			}
		});

		// from the Me tab: no user given, the logged-in user's follows
		Activity focus = Robolectric.buildActivity(FocusActivity.class).setup().get();
		// With no userId extra the list holds the logged-in user's follows, the row for U1003
		// included.
		final ListView mine = (ListView) focus.findViewById(R.id.lv_list);
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				int i = rowOf(mine, "UserID", "U1003");
				// Besides the row, its button must show ic_btn_focus; a fresh row view from
				// getView is used so the check does not rely on layout.
				return i >= 0 && shadowOf(((ImageButton) mine.getAdapter().getView(i, null, mine).findViewById(R.id.btn_focus_anchor))
						.getDrawable()).getCreatedFromResId() == R.drawable.ic_btn_focus;
			}
		});
		AppHost.settle(100);
		// On a followed row the button asks for confirmation, and the positive dialog button
		// carries out the unfollow.
		mine.getChildAt(rowOf(mine, "UserID", "U1003")).findViewById(R.id.btn_focus_anchor).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The unfollow must both remove the backend row and drop U1003 from the list.
				return !follows("U1002", "U1003") && rowOf(mine, "UserID", "U1003") < 0;
			}
		});
	}

	@Test
	public void privateChatShowsBothDirectionsAndSends() throws Exception {
		// nanoTime makes the text unique among messages kept from earlier runs, so the wait sees
		// only this one.
		final String in = "你好阿福 " + System.nanoTime();
		// The incoming message from U1001 to U1003 is written straight to D_PrivateMsg before the
		// chat opens.
		JSONObject row = new JSONObject().put("F_CRUser", "U1001").put("F_CRUserName", "主播小叮").put("ToUserID", "U1003")
				.put("IsAtMe", "1").put("Content", in);
		JNTV.insertOrUpdate(new JSONObject().put("D_PrivateMsg", row));
		// Logged in as the recipient, so the inserted message is the incoming side of the chat.
		AppHost.logIn("U1003", "123456");
		final Activity a = Robolectric.buildActivity(AnchorPrivateMsgActivity.class,
				new Intent().putExtra("id", "U1001").putExtra("name", "主播小叮").putExtra("icon", "img-orange")).setup().get();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.visibleTexts(a).contains(in);
			}
		});
		final String out = "收到 " + System.nanoTime();
		((EditText) a.findViewById(R.id.et_input)).setText(out);
		a.findViewById(R.id.btn_send).performClick();
		// The pull-to-refresh wrapper holds the real ListView, whose adapter holds the messages.
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_private_message)).getRefreshableView();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				int n = list.getAdapter().getCount();
				// Needs at least two items and the sent text in the last one, so the outgoing
				// message comes after what was already there.
				return n >= 2 && out.equals(((JSONObject) list.getAdapter().getItem(n - 1)).optString("Content"));
			}
		});
		// A successful send empties the input field.
		assertEquals("", ((EditText) a.findViewById(R.id.et_input)).getText().toString());
	}
}
