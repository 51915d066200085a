/*
 * Exercises the user's own content end to end: voices and favourites, albums and subscriptions,
 * creating an album, recording or picking audio and publishing it, play history and downloads,
 * each checked in the stored rows as well as on screen. Helpers are shared with the other test
 * classes: insert returns the new row's RowKey, indexOf and awaitGone poll a list's JSON items by
 * Name, longPress drives a row's context menu, and pickLabels and publish complete the
 * LabelActivity and ReleaseVoiceActivity round trips by passing results back with receiveResult.
 * record must run before publish, because publish takes the activity that record started, and
 * publish leaves its screen in the static released field for callers that need its result. Tests
 * log in as U1003 and use ready-made rows such as S3001 to S3005 and A2002.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.landalin.dingdongfm.R;
import com.sylatia.li.audiomix.SimpleRecorder;
import com.landalin.jntv.bean.PlayRecord;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import host.AppHost;
import host.HostRunner;

/** E3-E7, E10, E11: the user's own voices and albums, publishing, play history and downloads. */
@RunWith(HostRunner.class)
public class MyContentJobsTest {

	@BeforeClass
	public static void server() {
		// Starts the test backend once for the class; JNTV row checks and the screens' loads
		// depend on it.
		backend.Backend.startForTests();
	}

	static JSONObject row(String table, String key) {
		// optJSONObject turns a deleted or absent row into null instead of an exception, which the
		// delete checks compare against.
		return JNTV.queryByPrimarykey(table, key).optJSONObject("ResponseObject").optJSONObject(table);
	}

	static String insert(String table, JSONObject values) throws Exception {
		// Returns the key the server assigned, so tests can address rows they created without
		// knowing keys in advance.
		return JNTV.insertOrUpdate(new JSONObject().put(table, values)).getJSONObject("ResponseObject").getJSONObject(table).getString("RowKey");
	}

	/** Waits until the list shows a row of this name and returns its position. */
	static int indexOf(final ListView list, final String name) throws Exception {
		// Scans from the last item down, so with duplicate names the highest position wins; -1
		// means not found yet and keeps the wait going.
		final int[] at = { -1 };
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				for (at[0] = list.getAdapter().getCount() - 1; at[0] >= 0; at[0]--) {
					// Adapter items must be JSONObjects; an item without Name reads as "" and
					// never matches a non-empty name.
					if (name.equals(((JSONObject) list.getAdapter().getItem(at[0])).optString("Name"))) {
						break;
					}
				}
				return at[0] >= 0;
			}
		});
		return at[0];
	}

	static void awaitGone(final ListView list, final String name) throws Exception {
		// Polls until no item carries the name, which needs the list to have reloaded after the
		// delete.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (name.equals(((JSONObject) list.getAdapter().getItem(i)).optString("Name"))) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Long-presses a row and picks an entry of the context menu; with confirm, also the dialog's 确定. */
	static void longPress(ListView list, int position, int menuItem, boolean confirm) {
		// Calls the listener directly with a null view, so the listener works only from the
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		// The menu is the latest alert dialog; after clickOnItem the confirmation, if any, has
		// become the latest one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
		if (confirm) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}

	static void awaitFinish(final Activity a) throws Exception {
		// Finishing is the sign that a save completed and the screen closed itself.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** A picture in the app's cache, as a gallery would hand it over. */
	static File png(String name) {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes a 300x200 image into the cache, so a pick result can point at a real file.
		FileUtil.saveFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), f.getPath());
		return f;
	}

	static int status(String url) throws Exception {
		// Only the status is read; 200 shows the uploaded file is served at its URL.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	@Test
	public void e3MyVoicesPlayEditDeleteAndFavourites() throws Exception {
		AppHost.logIn("U1003", "123456");
		// The voice is given a FileGuid, so tapping it below can start the player on a real file.
		String mine = insert("D_Audio", new JSONObject().put("Name", "阿福的声音").put("F_CRUser", "U1003").put("F_SYZT", "1")
				.put("FileGuid", "tone-440").put("AlbumID", "").put("Brief", "试音"));
		String favor = insert("D_AudioFavor", new JSONObject().put("AudioID", "S3003").put("F_CRUser", "U1003"));
		Activity a = Robolectric.buildActivity(VoiceActivity.class, new Intent().putExtra("userId", "U1003")).setup().get();
		// Fragment 0 holds the user's voices; fragment 1, used at the end, holds favourites.
		Fragment voices = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
		ListView list = (ListView) voices.getView().findViewById(R.id.lv_list);
		list.performItemClick(null, indexOf(list, "阿福的声音"), 0);
		Intent play = AppHost.next();
		assertEquals(PlayingNoLiveActivity.class.getName(), play.getComponent().getClassName());

		// Menu item 0 starts the edit screen for a result; item 1, used later with confirm,
		// deletes the voice.
		longPress(list, indexOf(list, "阿福的声音"), 0, false);
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		final ModifyVoiceActivity m = Robolectric.buildActivity(ModifyVoiceActivity.class, edit).setup().get();
		((EditText) m.findViewById(R.id.et_audio_name)).setText("阿福的新声音");
		m.findViewById(R.id.btn_save).performClick();
		awaitFinish(m);
		assertEquals("阿福的新声音", row("D_Audio", mine).getString("Name"));
		// Feeds the edit result to the fragment under request code 216, so the list shows the new
		// name that indexOf then waits for.
		voices.onActivityResult(216, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		longPress(list, indexOf(list, "阿福的新声音"), 1, true);
		awaitGone(list, "阿福的新声音");
		// Deleting from the list must remove the server row, not only the list entry.
		assertEquals(null, row("D_Audio", mine));

		insert("D_Audio", new JSONObject().put("Name", "又一段").put("F_CRUser", "U1003"));
		// The broadcast makes the voices list reload; the voice inserted just before appears only
		// after it.
		a.sendBroadcast(new Intent("com.landalin.jntv.activity.RELEASE_DYNAMIC"));
		indexOf(list, "又一段");

		Fragment favorites = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(1);
		ListView favList = (ListView) favorites.getView().findViewById(R.id.lv_list);
		// In favourites, item 0 with confirm removes the D_AudioFavor row for S3003.
		longPress(favList, indexOf(favList, "小兔子的家"), 0, true);
		awaitGone(favList, "小兔子的家");
		assertEquals(null, row("D_AudioFavor", favor));
	}

	@Test
	public void e4MyAlbumsEditWithNewCoverDeleteAndSubscriptions() throws Exception {
		AppHost.logIn("U1003", "123456");
		String album = insert("D_Album", new JSONObject().put("Name", "阿福的专辑").put("F_CRUser", "U1003").put("Icon", "img-red"));
		// The album gets one voice, so the end of the test can check that deleting the album
		// leaves no voices under its key.
		insert("D_Audio", new JSONObject().put("Name", "专辑里的声音").put("F_CRUser", "U1003").put("AlbumID", album));
		// Subscribes to the ready-made album A2002, which the subscriptions tab lists under its
		// own name.
		String sub = insert("D_AlbumSubscribe", new JSONObject().put("AlbumID", "A2002").put("F_CRUser", "U1003"));
		Activity a = Robolectric.buildActivity(MyFragmentAlbumActivity.class, new Intent().putExtra("userId", "U1003")).setup().get();
		Fragment albums = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
		ListView list = (ListView) albums.getView().findViewById(R.id.lv_list);
		longPress(list, indexOf(list, "阿福的专辑"), 0, false);
		final ModifyAlbumActivity m = Robolectric.buildActivity(ModifyAlbumActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		m.findViewById(R.id.iv_cover).performClick();
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked cover leads to a crop request; the cropper's result goes back with no data,
		// as on the profile screen.
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("album-cover.png"))));
		Intent cropIntent = shadowOf(m).getNextStartedActivityForResult().intent;
		CropImageViewActivity crop = Robolectric.buildActivity(CropImageViewActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.btn_crop_ok).performClick();
		shadowOf(m).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
		((EditText) m.findViewById(R.id.et_audio_name)).setText("阿福的新专辑");
		m.findViewById(R.id.btn_save).performClick();
		awaitFinish(m);
		JSONObject stored = row("D_Album", album);
		assertEquals("阿福的新专辑", stored.getString("Name"));
		// Saving uploads the new cover: Icon no longer holds its inserted value and its photo URL
		// answers 200.
		assertFalse("img-red".equals(stored.getString("Icon")));
		assertEquals(200, status(Dynamic.getPhotoUrl(stored.getString("Icon"))));
		albums.onActivityResult(0, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		longPress(list, indexOf(list, "阿福的新专辑"), 1, true);
		awaitGone(list, "阿福的新专辑");
		assertEquals(null, row("D_Album", album));
		// queryCommon by AlbumID, asking for rows 0 to 9, must find no voices left after the album
		// is deleted.
		assertEquals(0, JNTV.queryCommon("D_Audio", "AlbumID", album, "", "", 0, 9).getJSONObject("ResponseObject").getJSONArray("D_Audio").length());

		Fragment subscribed = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(1);
		ListView subList = (ListView) subscribed.getView().findViewById(R.id.lv_list);
		longPress(subList, indexOf(subList, "睡前故事"), 0, true);
		awaitGone(subList, "睡前故事");
		assertEquals(null, row("D_AlbumSubscribe", sub));
	}

	/** Opens LabelActivity as the caller asked, taps the named tags and returns its answer to the caller. */
	static void pickLabels(Activity caller, String... names) throws Exception {
		// The caller must have just started LabelActivity for a result; any other pending request
		// would be taken instead.
		Intent ask = shadowOf(caller).getNextStartedActivityForResult().intent;
		final LabelActivity l = Robolectric.buildActivity(LabelActivity.class, ask).setup().get();
		final GridView[] grids = { (GridView) l.findViewById(R.id.gv_noscroll_category), (GridView) l.findViewById(R.id.gv_noscroll_style),
				(GridView) l.findViewById(R.id.gv_noscroll_scene) };
		// Polls only the third grid's count; the loop below reads all three grids and counts on
		// the first two being filled by then.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return grids[2].getAdapter().getCount() > 0;
			}
		});
		// Each name is matched against every item of all three grids, and every matching item is
		// clicked; with no names nothing is tapped.
		for (String name : names) {
			for (GridView g : grids) {
				for (int i = 0; i < g.getAdapter().getCount(); i++) {
					if (name.equals(((JSONObject) g.getAdapter().getItem(i)).getString("Name"))) {
						g.performItemClick(null, i, i);
					}
				}
			}
		}
		// Confirming sets the screen's result, which is then delivered to the caller under its
		// original request.
		l.findViewById(R.id.btn_button).performClick();
		shadowOf(caller).receiveResult(ask, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
	}

	static JSONObject findRow(String table, String column, String value, String name) throws Exception {
		// Asks for up to Integer.MAX_VALUE rows and returns the first with that Name, or null when
		// none has it.
		JSONArray rows = JNTV.queryCommon(table, column, value, "", "", 0, Integer.MAX_VALUE).getJSONObject("ResponseObject").getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (name.equals(rows.getJSONObject(i).optString("Name"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void e5CreateAlbumWithCoverAndTags() throws Exception {
		AppHost.logIn("U1003", "123456");
		final CreateAlbumActivity c = Robolectric.buildActivity(CreateAlbumActivity.class).setup().get();
		((EditText) c.findViewById(R.id.et_album)).setText("阿福的故事集");
		((EditText) c.findViewById(R.id.et_describle)).setText("听来的故事");
		c.findViewById(R.id.btn_set_labels).performClick();
		pickLabels(c, "有声小说", "睡前");
		c.findViewById(R.id.iv_cover).performClick();
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		// A content Uri no provider serves; registering a cursor for it on the shadow resolver
		// answers the activity's lookup with the png's path.
		Uri image = Uri.parse("content://gallery.test/images/9");
		RoboCursor cursor = new RoboCursor(); // the gallery's row: the picture's file in _data
		cursor.setColumnNames(Arrays.asList("_data"));
		cursor.setResults(new Object[][] { { png("cover.png").getPath() } });
		shadowOf(c.getContentResolver()).setCursor(image, cursor);
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		c.findViewById(R.id.btn_sureDialog).performClick();
		awaitFinish(c);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		JSONObject album = findRow("D_Album", "F_CRUser", "U1003", "阿福的故事集");
		assertEquals("听众阿福", album.getString("F_CRUserName"));
		assertEquals("听来的故事", album.getString("Brief"));
		// CategoryList and Label are comma lists in matching order; the loop pairs key 1002 with
		// the novel tag and any other key with the second tag, so the tags may come back in either
		// order.
		String[] keys = album.getString("CategoryList").split(","), labels = album.getString("Label").split(",");
		assertEquals(2, keys.length);
		for (int i = 0; i < 2; i++) {
			assertEquals(keys[i].equals("1002") ? "有声小说" : "睡前", labels[i]);
		}
		assertEquals(200, status(Dynamic.getPhotoUrl(album.getString("Icon"))));
	}

	/** Records a clip of these bytes on the screen (start, stop) and taps 发布, which starts ReleaseVoiceActivity. */
	static void record(VoiceRecordActivity rec, byte[] audio) throws Exception {
		rec.findViewById(R.id.btn_record).performClick();
		// Writes the clip over SimpleRecorder's output file between the two taps, so publishing
		// later uploads exactly these bytes, as publish checks.
		java.nio.file.Files.write(new File(SimpleRecorder.RECORD_ABS_PATH).toPath(), audio);
		rec.findViewById(R.id.btn_record).performClick();
		rec.findViewById(R.id.btn_button).performClick();
	}

	/** The screen that published last; its result is the published voice's. */
	static ReleaseVoiceActivity released;

	/** Fills in ReleaseVoiceActivity as started (album, cover, tags, name) and publishes the logged-in user's voice; checks what was stored. */
	static JSONObject publish(String album, String name, byte[] audio) throws Exception {
		Intent next = AppHost.next();
		assertEquals(ReleaseVoiceActivity.class.getName(), next.getComponent().getClassName());
		// Registers a 3000 ms duration for the clip's path with ShadowMediaPlayer; the stored
		// Length "3" below is that duration in seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(3000, 0));
		final ReleaseVoiceActivity r = Robolectric.buildActivity(ReleaseVoiceActivity.class, next).setup().get();
		// Set before any step, so callers can read the screen's result after it finishes.
		released = r;
		r.findViewById(R.id.btn_select_album).performClick();
		// The album picker fills its dialog asynchronously, so the test waits until the dialog
		// holds the album list.
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_album) != null;
			}
		});
		ListView albums = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_album);
		albums.performItemClick(null, indexOf(albums, album), 0);
		r.findViewById(R.id.rl_chose_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.king.photo.R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
		shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("voice-cover.png"))));
		Intent crop = shadowOf(r).getNextStartedActivityForResult().intent;
		// The crop is answered OK with no data, and the cover upload's success toast is awaited
		// before going on.
		shadowOf(r).receiveResult(crop, Activity.RESULT_OK, null);
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return "上传声音封面成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		r.findViewById(R.id.btn_set_labels).performClick();
		pickLabels(r, "音乐");
		r.findViewById(R.id.btn_set_labels).performClick();
		// The second pass confirms without new taps, and CategoryList "1001" checked below shows
		// the first choice survived.
		pickLabels(r); // opened again, the tag picked before is still checked
		EditText title = (EditText) r.findViewById(R.id.et_voice_name);
		// A title the screen prefilled is kept; the voice is then looked up by name, so a
		// prefilled title must equal name.
		if (title.length() == 0) {
			title.setText(name);
		}
		((EditText) r.findViewById(R.id.et_voice_describe)).setText("阿福唱的");
		r.findViewById(R.id.btn_button).performClick();
		awaitFinish(r);
		// Looks the voice up among the logged-in user's rows by its name.
		JSONObject voice = findRow("D_Audio", "F_CRUser", ((JNTVApplication) r.getApplication()).getLoginUser().getUserId(), name);
		assertEquals("1", voice.getString("F_SYZT"));
		assertEquals("3", voice.getString("Length"));
		assertEquals("1001", voice.getString("CategoryList"));
		// Cover and audio are separate uploads with different guids.
		assertFalse(voice.getString("Icon").equals(voice.getString("FileGuid")));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		InputStream in = new URL(Dynamic.formURL(voice.getString("FileGuid"))).openStream();
		// Copies the served audio byte by byte until read returns -1, for the exact comparison
		// with the recorded bytes.
		for (int b; (b = in.read()) >= 0;) {
			got.write(b);
		}
		assertTrue(Arrays.equals(audio, got.toByteArray()));
		// Publishing also writes a D_Dynamics post pointing at the voice's RowKey with the same
		// icon.
		JSONObject post = JNTV.queryCommon("D_Dynamics", "ForwardAudioID", voice.getString("RowKey"), "", "", 0, 1).getJSONObject("ResponseObject")
				.getJSONArray("D_Dynamics").getJSONObject(0);
		assertEquals("1", post.getString("PublishType"));
		assertEquals(voice.getString("Icon"), post.getString("ForwardAudioIcon"));
		boolean sent = false;
		// Any RELEASE_DYNAMIC broadcast sent during the test counts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "com.landalin.jntv.activity.RELEASE_DYNAMIC".equals(i.getAction());
		}
		assertTrue(sent);
		return voice;
	}

	@Test
	public void e6RecordAVoiceAndPublishIt() throws Exception {
		AppHost.logIn("U1003", "123456");
		String album = insert("D_Album", new JSONObject().put("Name", "阿福的歌").put("F_CRUser", "U1003").put("Icon", "img-red"));
		// Starts the release screen with from set to new_voice; record is then driven on the
		// activity it starts.
		ReleaseActivity start = Robolectric.buildActivity(ReleaseActivity.class, new Intent().putExtra("from", "new_voice")).setup().get();
		start.findViewById(R.id.btn_release_by_record).performClick();
		byte[] audio = "录音数据".getBytes("UTF-8");
		record(Robolectric.buildActivity(VoiceRecordActivity.class, AppHost.next()).setup().get(), audio);
		// The album chosen by name inside publish must end up as the voice's AlbumID.
		assertEquals(album, publish("阿福的歌", "阿福的歌声", audio).getString("AlbumID"));
	}

	@Test
	public void e7PickALocalAudioFileAndPublishIt() throws Exception {
		AppHost.logIn("U1003", "123456");
		insert("D_Album", new JSONObject().put("Name", "阿福的收藏").put("F_CRUser", "U1003").put("Icon", "img-blue"));
		byte[] audio = "旅行的声音".getBytes("UTF-8");
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		for (String name : new String[] { "旅行.mp3", "安静.mp3" }) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
			v.put(MediaStore.Audio.Media.ARTIST, "阿福");
			v.put(MediaStore.Audio.Media.DURATION, 3000);
			// Inserts each track into the shadow MediaStore and reads back its _data path, then
			// creates the folders and writes the bytes there, so the picked file holds the known
			// audio.
			Cursor c = media.query(media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v), new String[] { "_data" }, null, null, null);
			c.moveToFirst();
			new File(c.getString(0)).getParentFile().mkdirs();
			java.nio.file.Files.write(new File(c.getString(0)).toPath(), audio);
		}
		ReleaseActivity start = Robolectric.buildActivity(ReleaseActivity.class, new Intent().putExtra("from", "new_voice")).setup().get();
		start.findViewById(R.id.btn_release_by_select).performClick();
		VoicePickActivity pick = Robolectric.buildActivity(VoicePickActivity.class, AppHost.next()).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.lv_music);
		// At least two rows, since other tracks may also be listed; the search then narrows them
		// to the one matching file.
		assertTrue(list.getAdapter().getCount() >= 2);
		((EditText) pick.findViewById(R.id.et_search)).setText("旅");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		pick.findViewById(R.id.btn_button).performClick();
		publish("阿福的收藏", "旅行", audio);
	}

	/** Opens the player on this voice, as a voice list does, and waits until it plays. */
	static ActivityController<PlayingNoLiveActivity> play(String key) throws Exception {
		ArrayList<Media> list = new ArrayList<Media>();
		list.add(Media.fromJSON(row("D_Audio", key)));
		// Registers a 3000 ms duration for the voice's location, so the shadow player can report
		// time and playing state.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list.get(0).getLocation()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<PlayingNoLiveActivity> p = Robolectric.buildActivity(PlayingNoLiveActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayingNoLiveActivity.class).putExtra("media", list).putExtra("index", 0)).setup();
		final AudioServiceController asc = AudioServiceController.getInstance();
		final String location = list.get(0).getLocation();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the shared controller has this location loaded, is playing and
				// reports a time.
				return location.equals(asc.getCurrentMediaLocation()) && asc.isPlaying() && asc.getTime() >= 0;
			}
		});
		return p;
	}

	@Test
	public void e10PlayHistoryListsEachVoiceClearsAndResumesWhereItPaused() throws Exception {
		AppHost.logIn("U1003", "123456");
		// Loads an empty list into the shared AudioServiceController before playing, so the waits
		// in play see only this test's media.
		AudioServiceController.getInstance().loadMedia(new ArrayList<Media>(), -1, false);
		ActivityController<PlayingNoLiveActivity> first = play("S3001");
		SeekBar bar = (SeekBar) first.get().findViewById(R.id.seekbar);
		// Reports a user drag to 1500 ms, then pauses; history must keep a resume position of at
		// least 1500.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
		first.get().findViewById(R.id.btn_play_pause).performClick();
		AppHost.settle(500);
		first.get().onBackPressed();
		// Drives the first player through its lifecycle to destroy before the second voice plays.
		first.pause().stop().destroy();
		play("S3002");
		AppHost.settle(500);

		final PlayRecordActivity a = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		// History must list both voices by name.
		assertTrue(AppHost.visibleTexts(a).containsAll(Arrays.asList("晚风", "星光")));
		ListView list = (ListView) a.findViewById(R.id.listAllMusic);
		// Tapping the S3001 record starts the player, possibly after async work, hence the wait
		// for a started activity.
		list.performItemClick(null, indexOfRecord(list, "S3001"), 0);
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent resume = AppHost.next();
		final int paused = resume.getIntExtra("lastPlayed", 0);
		assertTrue(paused >= 1500);
		a.findViewById(R.id.tv_broadcast).performClick();
		// Confirming clear-all must empty both the list and the local DBPlayRecord table.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new DBPlayRecord(a, "U1003").query().size());

		// Reopening with the saved intent must resume S3001 from at least the paused position.
		AppHost.open(PlayingNoLiveActivity.class, resume);
		final AudioServiceController asc = AudioServiceController.getInstance();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return "S3001".equals(asc.getCurrentMedia().getAudioId()) && asc.getTime() >= paused;
			}
		});
	}

	/**
	 * Matches PlayRecord ids and gives -1 when the audio is not listed.
	 */
	static int indexOfRecord(ListView list, String audioId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (audioId.equals(((PlayRecord) list.getAdapter().getItem(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** The row of the download with this code; a query that met the service's thread writing gives null, as none. */
	static int codeAt(List<DownloadBean> beans, String code) {
		// A null list is treated as empty, giving -1.
		for (int i = 0; beans != null && i < beans.size(); i++) {
			if (code.equals(beans.get(i).getCode())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void e11DownloadWaitsPausesResumesFinishesPlaysOfflineAndDeletes() throws Exception {
		AppHost.logIn("U1003", "123456");
		// External storage is marked mounted so the download can be written.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		final DBDownload db = DBDownload.getInstance(RuntimeEnvironment.getApplication());
		// Removes any S3005 download left from an earlier run, so its status starts fresh.
		db.removeSomeDownloadFile("S3005");
		Activity v = Robolectric.buildActivity(VoiceActivity.class, new Intent().putExtra("userId", "U1001")).setup().get();
		ListView voices = (ListView) ((FragmentActivity) v).getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_list);
		View row = voices.getAdapter().getView(indexOf(voices, "早间快讯"), null, voices);
		((RadioButton) row.findViewById(R.id.btn_download_audio)).setChecked(true);
		AppHost.settle(0);
		assertEquals("1", db.queryMediaByCodeDownloading("S3005").get(0).getStatus());

		// the task waits in the queue until the service (started with the app) runs; the user pauses, then resumes it
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		FragmentActivity d = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView queue = (ListView) d.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_list);
		// The list position is taken from the database's downloading list, assumed to be in the
		// list's order; the dialog's neutral button pauses the task.
		queue.performItemClick(null, codeAt(db.queryMediaByCodeDownloading("all"), "S3005"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.settle(0);
		queue.performItemClick(null, codeAt(db.queryMediaByCodeDownloading("all"), "S3005"), 0);
		// Tapped again, the dialog offers resume, and its neutral button restarts the task.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("恢复"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return codeAt(db.queryAllDownloadFished(), "S3005") >= 0;
			}
		});
		DownloadBean done = db.queryAllDownloadFished().get(codeAt(db.queryAllDownloadFished(), "S3005"));
		// The finished row's total length must equal the saved file's size.
		assertEquals(new File(done.getFilePath()).length(), Long.parseLong(done.getSumLength()));
		assertEquals(-1, codeAt(db.queryMediaByCodeDownloading("all"), "S3005"));

		ListView downloaded = (ListView) d.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_list);
		int at = codeAt(db.queryAllDownloadFished(), "S3005");
		downloaded.performItemClick(null, at, 0);
		Intent play = AppHost.next();
		assertEquals("file:///" + done.getFilePath(), ((Media) play.getParcelableArrayListExtra("media").get(at)).getLocation());
		// Long-press and confirm must delete the download, leaving no S3005 row.
		downloaded.getOnItemLongClickListener().onItemLongClick(downloaded, null, at, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(0);
		assertTrue(db.queryMediaByCodeDownloading("S3005").isEmpty());
		// Stops the download service, so it does not outlive the test.
		service.destroy();
	}
}
