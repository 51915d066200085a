/*
 * Posts news through ReleaseNewsActivity with a gallery pick faked by Robolectric, then checks the
 * resulting D_Dynamics row on the backend. The test saves a login for U1001 and maps a content URI
 * to a generated PNG through a RoboCursor. It then runs post twice: once keeping the image,
 * expecting PublishType "2", a reachable photo and a release broadcast; and once removing it,
 * expecting PublishType "0".
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.FileUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppHost;
import host.HostRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/**
 * B3: a text+image news post goes through compression, upload and the D_Dynamics insert. Hessian (FileUploadTask)
 * needs com.caucho kept out of the sandbox: the host's runner does that.
 */
@RunWith(HostRunner.class)
public class ReleaseNewsActivityTest {

	static {
		// Runs in the static initializer, so the backend is up before the runner builds any
		// activity.
		backend.Backend.startForTests();
	}

	private static JSONObject findDynamic(String content) throws Exception {
		// Scans only the first 100 rows returned for U1001 and returns the first whose Content
		// equals the text, or null if none does.
		JSONArray rows = JNTV.queryDynamics("U1001", "2", 0, 100).getJSONObject("ResponseObject").getJSONArray("D_Dynamics");
		for (int i = 0; i < rows.length(); i++) {
			if (content.equals(rows.getJSONObject(i).optString("Content"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** Posts text and a picked image; with removeImage the image is taken out again in CheckImageActivity. */
	private static void post(String text, Uri image, boolean removeImage) throws Exception {
		final ReleaseNewsActivity a = Robolectric.buildActivity(ReleaseNewsActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_content)).setText(text);
		a.findViewById(R.id.btn_add_image).performClick();
		// The add-image button must have started an ACTION_PICK for a result; the returned Intent
		// carries the picked URI as its data.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		final GridView grid = (GridView) a.findViewById(R.id.gv_images);
		// The grid fills only after the picked image is processed, so the test waits for exactly
		// one item.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		if (removeImage) {
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(CheckImageActivity.class.getName(), check.getComponent().getClassName());
			// Answers CheckImageActivity with its own launch intent as the result data; the grid
			// must then be empty.
			shadowOf(a).receiveResult(check, Activity.RESULT_OK, check);
			assertEquals(0, grid.getAdapter().getCount());
		}
		// The activity finishing is taken as the sign that compression, upload and insert have all
		// completed.
		a.findViewById(R.id.btn_button).performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void postsTextWithImageAsType2AndWithRemovedImageAsTextOnlyType0() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Saves a login into the "login" preferences as U1001, so the post is made by that user
		// and has its root folder.
		LoginUser.saveToLocal(app.getSharedPreferences("login", 0), LoginUser.fromJSON(
				new JSONObject().put("UserId", "U1001").put("UserName", "主播小叮").put("RootDirGuid", "ROOT-U1001"), "123456"));
		File picked = new File(app.getCacheDir(), "picked.png");
		FileUtil.saveFile(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), picked.getPath());
		Uri uri = Uri.parse("content://gallery.test/images/7");
		// A cursor with one row whose _data column holds the file path lets the picked URI resolve
		// to the PNG on disk.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_data"));
		cursor.setResults(new Object[][] { { picked.getPath() } });
		shadowOf(app.getContentResolver()).setCursor(uri, cursor);

		post("今天天气不错", uri, false);
		JSONObject row = findDynamic("今天天气不错");
		assertNotNull(row);
		assertEquals("2", row.getString("PublishType"));
		assertEquals("主播小叮", row.getString("F_CRUserName"));
		String guid = row.getString("ForwardAudioGUID");
		// A 200 for the photo URL built from the stored ForwardAudioGUID shows the image itself
		// reached the server.
		HttpURLConnection image = (HttpURLConnection) new URL(Dynamic.getPhotoUrl(guid)).openConnection();
		assertEquals(200, image.getResponseCode());
		boolean sent = false;
		// Only one ACTION_RELEASE_DYNAMIC among all broadcasts sent is needed.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent |= NewsFragment.ACTION_RELEASE_DYNAMIC.equals(i.getAction());
		}
		assertTrue(sent);

		// The same URI is picked again and then removed, so the post goes out as text only.
		post("只有文字", uri, true);
		assertEquals("0", findDynamic("只有文字").getString("PublishType"));
	}
}
