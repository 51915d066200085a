/*
 * Checks the Me menu's likes, comments, private letters and @-messages screens against the test
 * backend: each test inserts rows through JNTV, opens the list screens and taps rows to see which
 * activity and extras they start. Small static helpers do the view work: page finds a ViewPager
 * tab's fragment by its pager tag, list digs out the ListView inside a pull-to-refresh view, find
 * searches a view tree for exact text, and row polls an adapter until that text appears. The tests
 * rely on the ready-made users U1001 to U1003 and audios S3002 and S3003.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.Media;

import host.AppHost;

/** E8, E9: likes and comments given and received, private letters and @-messages of the Me menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	@BeforeClass
	public static void server() {
		// Starts the test backend once before the class's tests; inserts and screen loads both go
		// through it.
		backend.Backend.startForTests();
	}

	static void insert(String table, JSONObject values) throws Exception {
		// ErrorCode "0" marks success; any other code fails the test at the insert, before a
		// screen is opened.
		assertEquals("0", JNTV.insertOrUpdate(new JSONObject().put(table, values)).getString("ErrorCode"));
	}

	/** The list of the host's tab page. */
	static ListView page(FragmentActivity host, int index) {
		// "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its
		// fragments, so index 0 is the first tab; a tab not yet created gives a null fragment.
		return list(host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView());
	}

	static ListView list(View v) {
		// Depth-first search: the loop stops at once when v itself is the pull-to-refresh view;
		// otherwise each ViewGroup child is searched and the first hit wins.
		for (int i = 0; !(v instanceof PullToRefreshListView) && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = ((ViewGroup) v).getChildAt(i) instanceof ViewGroup ? list(((ViewGroup) v).getChildAt(i)) : null;
			if (l != null) {
				return l;
			}
		}
		// Gives the refreshable inner ListView, or null when this branch has none.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : null;
	}

	static TextView find(View v, String text) {
		// The whole text must match exactly; a row that only contains the text does not count.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Waits until a row of the list shows the text; gives that text view of the row. */
	static TextView row(final ListView list, final String text) throws Exception {
		// The one-element array lets the anonymous Callable hand its find back out.
		final TextView[] found = { null };
		// AppHost.until polls the check for up to 10000 ms; on timeout the assert fails with the
		// searched text as its message.
		assertTrue(text, AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each row is built fresh from the adapter with no convertView, so rows outside
				// the visible area are searched too; the loop stops at the first match.
				for (int i = 0; found[0] == null && i < list.getAdapter().getCount(); i++) {
					found[0] = find(list.getAdapter().getView(i, null, list), text);
				}
				return found[0] != null;
			}
		}, 10000));
		return found[0];
	}

	/** A like (CommentType 1) or comment (2) on the audio S3002 or S3003. */
	static void comment(String from, String fromName, String to, String toName, String type, String subject, String content) throws Exception {
		// Only S3002 gets its own subject name; any other subject is given S3003's name, and
		// ObjectType is always "2".
		insert("D_Comment", new JSONObject().put("SubjectID", subject).put("SubjectName", subject.equals("S3002") ? "星光" : "小兔子的家")
				.put("ObjectType", "2").put("CommentType", type).put("Content", content).put("F_CRUser", from).put("F_CRUserName", fromName)
				.put("ToUserID", to).put("ToUserName", toName));
	}

	@Test
	public void e8LikesAndCommentsGivenAndReceivedOpenTheirSubjects() throws Exception {
		AppHost.logIn("U1003", "123456");
		// Two likes (type 1), one given by U1003 and one received, then two comments the same way,
		// so each tab of both screens has one row to find.
		comment("U1003", "听众阿福", "U1001", "主播小叮", "1", "S3002", "");
		comment("U1002", "主播小咚", "U1003", "听众阿福", "1", "S3003", "");
		comment("U1003", "听众阿福", "U1001", "主播小叮", "2", "S3002", "真好听呀");
		comment("U1001", "主播小叮", "U1003", "听众阿福", "2", "S3002", "谢谢阿福");

		FragmentActivity good = Robolectric.buildActivity(GoodActivity.class).setup().get();
		// Tab 0 lists likes given: tapping the liked user's name opens that user's page with
		// userId U1001; tab 1 lists likes received and opens the sender, U1002.
		row(page(good, 0), "主播小叮").performClick();
		assertEquals("U1001", AppHost.next().getStringExtra("userId"));
		row(page(good, 1), "主播小咚").performClick();
		assertEquals("U1002", AppHost.next().getStringExtra("userId"));

		FragmentActivity comments = Robolectric.buildActivity(CommentActivity.class).setup().get();
		row(page(comments, 0), "真好听呀");
		// Inserted after the screen loaded, so it shows only after the pull-down refresh called
		// next.
		comment("U1003", "听众阿福", "U1002", "主播小咚", "2", "S3003", "再听一遍");
		((SentCommentFragment) comments.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).onPullDownToRefresh(null);
		AppHost.settle(1500);
		assertTrue(AppHost.visibleTexts(comments).contains("再听一遍"));
		// Tapping the audio's name starts the player, possibly after async work, so the test polls
		// for a started activity before taking it.
		row(page(comments, 0), "星光").performClick();
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		}, 10000));
		Intent play = AppHost.next();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());
		// The first entry of the player's media list must be the commented audio.
		assertEquals("S3002", ((Media) play.getParcelableArrayListExtra("media").get(0)).getAudioId());
		// Tab 1 holds comments received; tapping the author's name opens their page.
		row(page(comments, 1), "谢谢阿福");
		row(page(comments, 1), "主播小叮").performClick();
		assertEquals("U1001", AppHost.next().getStringExtra("userId"));
	}

	static void message(String from, String fromName, String to, String toName, String isAtMe, String content) throws Exception {
		insert("D_PrivateMsg", new JSONObject().put("F_CRUser", from).put("F_CRUserName", fromName).put("ToUserID", to).put("ToUserName", toName)
				.put("IsAtMe", isAtMe).put("Content", content));
	}

	/** Taps the list row showing the text, as the list does (header row first), and gives the screen it opened. */
	static Intent tapRow(ListView list, String text) throws Exception {
		// Waits first, so the adapter scan below sees the loaded rows.
		row(list, text);
		// Clicks every position whose row shows the text, using the adapter's own positions, so a
		// header row counted by the adapter is already included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), text) != null) {
				list.performItemClick(null, i, 0);
			}
		}
		return AppHost.next();
	}

	@Test
	public void e9PrivateLettersInAndOutOpenTheChatAndAtMessagesShowTheirText() throws Exception {
		AppHost.logIn("U1003", "123456");
		// IsAtMe "1" rows are plain letters; "2" rows carry JSON whose CommentContent is the text
		// the @ screen shows below.
		message("U1001", "主播小叮", "U1003", "听众阿福", "1", "阿福你好");
		message("U1003", "听众阿福", "U1002", "主播小咚", "1", "小咚老师好");
		message("U1002", "主播小咚", "U1003", "听众阿福", "2", "{\"Type\":\"0\",\"CommentContent\":\"@听众阿福 快来听\",\"CommentID\":\"C1\"}");
		message("U1003", "听众阿福", "U1001", "主播小叮", "2", "{\"Type\":\"0\",\"CommentContent\":\"@主播小叮 好听\",\"CommentID\":\"C2\"}");

		MainActivity main = AppHost.open(MainActivity.class, new Intent());
		main.findViewById(R.id.btn_me).performClick();
		AppHost.settle(500);
		((ListView) main.findViewById(R.id.expandable_lv)).performItemClick(null, 2, 0);
		Intent box = AppHost.next();
		assertEquals(PrivateLetterActivity.class.getName(), box.getComponent().getClassName());
		FragmentActivity letters = AppHost.open(PrivateLetterActivity.class, box);
		// Tab 0 holds letters received: the chat opens with the sender's id and name; tab 1 holds
		// letters sent and opens with the recipient's id.
		Intent chat = tapRow(page(letters, 0), "阿福你好");
		assertEquals(AnchorPrivateMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("U1001", chat.getStringExtra("id"));
		assertEquals("主播小叮", chat.getStringExtra("name"));
		assertEquals("U1002", tapRow(page(letters, 1), "小咚老师好").getStringExtra("id"));

		FragmentActivity at = Robolectric.buildActivity(AtMeActivity.class).setup().get();
		row(page(at, 0), "@听众阿福 快来听");
		row(page(at, 1), "@主播小叮 好听");
	}
}
