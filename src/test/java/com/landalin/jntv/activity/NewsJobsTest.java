/*
 * Drives MainActivity's news feed under Robolectric against a backend started once for the class,
 * seeding rows through JNTV and then checking both the screen and the server's rows. openFeed
 * opens the News tab and polls the list for the row whose text matches a unique content string.
 * popupButton, send and confirm then act on that row's popup, on the latest reply dialog and on
 * the latest alert dialog, so each must follow the click that opens its window. comments flattens
 * a post's server comments into lines, so one assertEquals checks type, author, addressee, reply
 * link and text together.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.view.News;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import host.AppHost;
import host.HostRunner;
import uk.co.senab.photoview.demo.image.ImagePagerActivity;

/** B1 read the news feed; B2 like / comment / reply / delete a news item. */
@RunWith(HostRunner.class)
public class NewsJobsTest {

	@BeforeClass
	public static void startBackend() {
		Backend.startForTests();
	}

	private static JSONObject insert(String table, JSONObject row) throws Exception {
		// Sets F_CRDATE to an empty string on the caller's row (put changes that object), wraps
		// the row under its table name, and returns the stored row from ResponseObject, whose
		// RowKey the tests read.
		return JNTV.insertOrUpdate(new JSONObject().put(table, row.put("F_CRDATE", ""))).getJSONObject("ResponseObject").getJSONObject(table);
	}

	/** Opens the News tab and waits for the row showing the post with this text. */
	private static News openFeed(final String text) throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.btn_news).performClick();
		final ListView list = (ListView) a.findViewById(R.id.refresh_list);
		// A one-element array lets the anonymous Callable hand back the matched row, since it can
		// only capture final locals.
		final News[] row = new News[1];
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// Cleared on every poll, so a match seen on an earlier pass is not kept if the
				// list has since rebuilt its children.
				row[0] = null;
				for (int i = 0; i < list.getChildCount(); i++) {
					View v = list.getChildAt(i);
					// Only children that are News rows are checked; if several rows carry the
					// text, the last one wins.
					if (v instanceof News && text.equals(((TextView) v.findViewById(R.id.tv_text_content)).getText().toString())) {
						row[0] = (News) v;
					}
				}
				return row[0] != null;
			}
		}, 5000));
		return row[0];
	}

	/** The like / comment popup of the row, opened by its button. */
	private static View popupButton(News row, int id) throws Exception {
		row.findViewById(R.id.btn_comment).performClick();
		// The popup is a private field of News, so it is read by reflection after the click on
		// btn_comment has opened it; each call clicks again and so shows the popup afresh.
		Field f = News.class.getDeclaredField("mPopup");
		f.setAccessible(true);
		return ((PopupWindow) f.get(row)).getContentView().findViewById(id);
	}

	private static void send(String text) throws Exception {
		// Assumes the reply dialog opened by the click just before is the latest dialog shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_reply)).setText(text);
		d.findViewById(R.id.btn_reply).performClick();
		AppHost.settle(1000);
	}

	private static void confirm() throws Exception {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(1000);
	}

	/** The server's comments on a subject as "type:user:to:replyId:content" lines. */
	private static String comments(String subject) throws Exception {
		JSONArray rows = JNTV.queryCommon("D_Comment", "SubjectID", subject, "", "", 0, 100).getJSONObject("ResponseObject")
				.getJSONArray("D_Comment");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			// optString gives an empty string for absent keys, which is why likes and plain
			// comments show "::" where ReplyID would go.
			sb.append(r.optString("CommentType") + ":" + r.optString("F_CRUser") + ":" + r.optString("ToUserID") + ":"
					+ r.optString("ReplyID") + ":" + r.optString("Content") + "\n");
		}
		return sb.toString();
	}

	@Test
	public void feedShowsAFriendsPostItsImagesAndLinksToItsAuthor() throws Exception {
		AppHost.logIn("U1003", "123456");
		// nanoTime makes the text unique per run, so openFeed cannot match a post left by an
		// earlier run.
		String text = "看看这两张图" + System.nanoTime();
		insert("D_Dynamics", new JSONObject().put("F_CRUser", "U1002").put("F_CRUserName", "主播小咚").put("Content", text)
				.put("HandleType", "0").put("PublishType", "2").put("ForwardAudioGUID", "img-red,img-blue"));
		News row = openFeed(text);
		assertEquals("主播小咚", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		GridView images = (GridView) ((ViewGroup) row.findViewById(R.id.fl_media_content)).getChildAt(0);
		assertEquals(2, images.getCount());
		// Tapping image 1 must start the pager with all URLs and index 1, so the second URL is the
		// one built from "img-blue".
		images.performItemClick(images.getChildAt(1), 1, 0);
		Intent pager = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(Dynamic.getPhotoUrl("img-blue"), pager.getStringArrayExtra("image_urls")[1]);
		assertEquals(1, pager.getIntExtra("image_index", 0));

		row.findViewById(R.id.tv_name).performClick();
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The intent is checked by resolving it through the package manager, so the test holds
		// however the intent names its target.
		assertEquals(AnchorActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		final Activity anchor = Robolectric.buildActivity(AnchorActivity.class, link).setup().get();
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.visibleTexts(anchor).contains("讲故事的人");
			}
		}, 5000));
	}

	@Test
	public void likeCommentReplyAndDeleteReachTheServerAndTheRow() throws Exception {
		AppHost.logIn("U1003", "123456");
		String text = "今天的节目真好" + System.nanoTime();
		// The post belongs to the logged-in user U1003, and U1002 has already commented on it;
		// that comment's RowKey is what the later reply must point to through ReplyID.
		String post = insert("D_Dynamics", new JSONObject().put("F_CRUser", "U1003").put("F_CRUserName", "听众阿福").put("Content", text)
				.put("HandleType", "0").put("PublishType", "0")).getString("RowKey");
		String other = insert("D_Comment", new JSONObject().put("SubjectID", post).put("F_CRUser", "U1002").put("F_CRUserName", "主播小咚")
				.put("Content", "同感").put("ObjectType", "1").put("CommentType", "2").put("ToUserID", "U1003")).getString("RowKey");
		News row = openFeed(text);
		ListView list = (ListView) row.findViewById(R.id.lv_comment);

		popupButton(row, R.id.btn_do_zan).performClick();
		AppHost.settle(1000);
		// The like is stored as a type 1 comment by U1003, listed after the seeded type 2 comment.
		assertEquals("2:U1002:U1003::同感\n1:U1003:U1003::\n", comments(post));
		assertEquals("听众阿福", ((TextView) row.findViewById(R.id.tv_zan)).getText().toString());
		assertEquals("取消", ((TextView) popupButton(row, R.id.tv_zan_text)).getText().toString());
		// A second tap on the same button removes the like, and the liker line is hidden.
		popupButton(row, R.id.btn_do_zan).performClick();
		AppHost.settle(1000);
		assertEquals(View.GONE, row.findViewById(R.id.tv_zan).getVisibility());

		popupButton(row, R.id.btn_do_comment).performClick();
		send("谢谢收听");
		// Row 0 is the seeded comment by U1002, so the reply goes to U1002 as type 3, with ReplyID
		// set to that comment's RowKey.
		list.performItemClick(null, 0, 0);
		send("一起听");
		// The like row is gone from the server after the second tap, leaving three comments:
		// seeded, own, reply.
		assertEquals("2:U1002:U1003::同感\n2:U1003:U1003::谢谢收听\n3:U1003:U1002:" + other + ":一起听\n", comments(post));
		assertEquals("听众阿福回复主播小咚：一起听", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());

		// Row 1 is the user's own comment; tapping it asks for confirmation, and after deletion
		// the list holds two rows.
		list.performItemClick(null, 1, 0);
		confirm();
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(comments(post).contains("谢谢收听"));

		row.findViewById(R.id.btn_delete_dynamic).performClick();
		confirm();
		AppHost.settle(1500);
		assertFalse(AppHost.visibleTexts((Activity) row.getContext()).contains(text));
		// Once the post is deleted, a lookup by its RowKey must report ErrorCode "-1".
		assertEquals("-1", JNTV.queryByPrimarykey("D_Dynamics", post).getString("ErrorCode"));
	}
}
