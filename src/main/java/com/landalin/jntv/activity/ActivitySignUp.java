/*
 * Implements the sign-up screen where a user submits a work to an activity. The activity JSON
 * arrives in the intent extra "jsonObject" and fills the header. For a logged-in user,
 * QueryActivityUser then loads the newest existing D_ActivityUser record into the form. Cover
 * images (requests 1, 3, then crop 2) and audio (request 5) are uploaded through FileUploadTask,
 * and a successful audio upload is recorded by AudioInsertT. Finish starts ReleaseAudioT when
 * audio was uploaded here, and always starts UpdateProductionMessage. These tasks share mIconGUID,
 * mAudioObject, mAudioInFo and mInitActivityUserObject, and each one dismisses the single progress
 * dialog when it ends.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.MusicBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.FileUploadTask.OnCompleteListener;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.ActivityTool;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ViewUtil;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 活动报名页（报名作品上传页）
 */
public class ActivitySignUp extends NoTitleFragmentActivity implements
		OnClickListener {

	/**
	 * Play button for the work; disabled in onCreate and enabled once a stored sign-up loads or an
	 * audio file is picked.
	 */
	private ImageButton mListenVoiceSignature;
	private EditText mName;
	private EditText mConnect;
	private EditText mSimpleIntro;
	private EditText mProdunctionName;
	/**
	 * Cover image of the work; it shows either the stored AudioIcon or the locally cropped file
	 * after upload.
	 */
	private ImageView mDescriptionIcon;

	/**
	 * Request code for VoicePickActivity; kept apart from codes 1, 2 and 3 used by the image flow
	 * in onActivityResult.
	 */
	private final int REQ_CODE_UPLOAD_AUDIO = 5;

	/**
	 * One dialog serves both uploads and submission; each finishing callback or task dismisses it,
	 * whatever started it.
	 */
	private ProgressDialog mUploadDialog;

	/**
	 * Values for the fileType argument of uploadFile2Pan, which choose both the display name and
	 * the completion listener.
	 */
	private final int FILE_TYPE_IMAGE = 0;
	private final int FILE_TYPE_AUDIO = 1;

	/**
	 * Activity record parsed from the intent; its RowKey is used as ActivityID in both the query
	 * and the submission.
	 */
	private JSONObject mActivityObject;
	/**
	 * D_Audio record returned by a successful AudioInsertT; while non-null its RowKey and FileGuid
	 * take precedence over the loaded sign-up's audio.
	 */
	private JSONObject mAudioObject;
	/**
	 * GUID of the cover image, assigned in uploadFile2Pan when an image upload starts rather than
	 * when it completes.
	 */
	private String mIconGUID;

	/**
	 * Re-read in onResume so a login made on another screen is seen when this page returns.
	 */
	private LoginUser mLoginUser;
	/**
	 * Newest stored sign-up for this user and activity; when set, submission sends its RowKey and
	 * falls back to its audio and icon values.
	 */
	private JSONObject mInitActivityUserObject;

	/**
	 * File info of the audio uploaded on this page; non-null makes Finish also publish a
	 * D_Dynamics record.
	 */
	private FileInfo mAudioInFo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUploadDialog = new ProgressDialog(this);
		mUploadDialog.setTitle("注意：");
		mUploadDialog.setMessage("文件上传中，请稍后。。。");
		setContentView(R.layout.activity_activity_sign_up);
		mListenVoiceSignature = (ImageButton) findViewById(R.id.btn_listen_voice_signature);
		mListenVoiceSignature.setEnabled(false);
		mDescriptionIcon = (ImageView) findViewById(R.id.iv_choose_image);
		mName = (EditText) findViewById(R.id.et_username);
		mConnect = (EditText) findViewById(R.id.et_phone);
		mSimpleIntro = (EditText) findViewById(R.id.et_introduce);
		mProdunctionName = (EditText) findViewById(R.id.et_production_name);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_finish).setOnClickListener(this);
		findViewById(R.id.iv_choose_image).setOnClickListener(this);
		findViewById(R.id.btn_listen_voice_signature).setOnClickListener(this);
		findViewById(R.id.btn_upload_voice_signature).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_num1_title)).setText("上传作品页面");
		// The caller passes the activity as a JSON string under "jsonObject"; mActivityObject is
		// assigned only if it parses.
		String dataSource = getIntent().getStringExtra("jsonObject");

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(dataSource);
			mActivityObject = jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageView iconView = (ImageView) findViewById(R.id.civ_user_icon);
		TextView nameView = (TextView) findViewById(R.id.tv_name);
		ImageView hotView = (ImageView) findViewById(R.id.iv_hot);
		ImageView statusView = (ImageView) findViewById(R.id.iv_status);
		// Status selects the status and hot badges set two lines below.
		String flag = jsonObject.optString("Status");
		TextView dateView = (TextView) findViewById(R.id.tv_time);
		ActivityTool.setActivityOtherMsg(mActivityObject, null, iconView,
				nameView, dateView);
		ActivityTool.setActivitySmallIcon(flag, statusView, hotView, null);
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		// Only a non-empty user id triggers the lookup; params go in the order userId, activity
		// RowKey, as doRequest reads them.
		if (!TextUtils.isEmpty(mLoginUser.getUserId())) {// 已登录
			new QueryActivityUser(this).execute(mLoginUser.getUserId(),
					mActivityObject.optString("RowKey"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login user is refreshed here, so later uploads use the current credentials and root
		// directory.
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
	}

	/**
	 * 查询是否存在报名信息
	 * 
	 */
	private class QueryActivityUser extends AsyncT {
		public QueryActivityUser(Context context) {
			super(context);
		}

		/**
		 * Builds {"and":[{ActivityUserID = userId},{ActivityID = subjectId}]}; both conditions
		 * carry operation "1", and the whole range 0..Integer.MAX_VALUE is requested.
		 */
		@Override
		public JSONObject doRequest(Object... params) {
			String userId = (String) params[0];
			String subjectId = (String) params[1];
			JSONObject filter = new JSONObject();
			try {
				JSONArray andParams = new JSONArray();
				JSONObject favorUser = new JSONObject();
				favorUser.put("column", "ActivityUserID");
				favorUser.put("value", userId);
				favorUser.put("operation", "1");
				andParams.put(favorUser);

				JSONObject activityObject = new JSONObject();
				activityObject.put("column", "ActivityID");
				activityObject.put("value", subjectId);
				activityObject.put("operation", "1");
				andParams.put(activityObject);

				filter.put("and", andParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String tablename = "D_ActivityUser";
			JSONObject result = JNTV.queryCommonComplex(tablename,
					filter.toString(), "", "", 0, Integer.MAX_VALUE);
			return result;

		}

		/**
		 * All result handling happens in parseResultJSON, which returns null, so nothing is left
		 * to do here.
		 */
		@Override
		public void handleParsedResult(Object result) {
		}

		/**
		 * Reads ResponseObject.D_ActivityUser, sorts it by F_CRDATE through FileUtil.jsonArraySort
		 * with flag false, and fills the form from element 0. A missing or empty array leaves the
		 * form blank.
		 */
		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONObject obj = response.optJSONObject("ResponseObject");
			if (null != obj) {
				JSONArray userArray = obj.optJSONArray("D_ActivityUser");
				if (null != userArray && userArray.length() > 0) {
					try {
						JSONArray sortedJSONArray = FileUtil.jsonArraySort(
								userArray, "F_CRDATE", false);
						initSignUpMsg(sortedJSONArray.getJSONObject(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}

	/**
	 * Copies the stored sign-up into the form and loads its AudioIcon through Dynamic.getPhotoUrl.
	 */
	private void initSignUpMsg(JSONObject jsonObject) {
		mName.setText(jsonObject.optString("ActivityUserName"));
		mConnect.setText(jsonObject.optString("ActivityUserContactInfo"));
		mSimpleIntro.setText(jsonObject.optString("ActivityUserBrief"));
		mProdunctionName.setText(jsonObject.optString("AudioName"));
		ImageLoader.getInstance().displayImage(
				Dynamic.getPhotoUrl(jsonObject.optString("AudioIcon")),
				mDescriptionIcon, DisplayOptions.photoOpts());
		// Keeping the record makes Finish and the play button usable without a new upload, and
		// lets submission reuse its RowKey, AudioID, AudioGuid and AudioIcon.
		mInitActivityUserObject = jsonObject;
		mDescriptionIcon.setClickable(true);
		mListenVoiceSignature.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_finish:
			// Finish needs some audio, either inserted on this page or already present in the
			// loaded sign-up.
			if (mAudioObject == null && mInitActivityUserObject == null) {
				Toast.makeText(ActivitySignUp.this, "请先上传声音!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			mUploadDialog.setMessage("报名信息提交中，请稍后!!");
			mUploadDialog.show();
			// ReleaseAudioT and UpdateProductionMessage run concurrently; whichever ends first
			// dismisses the shared dialog.
			if (mAudioInFo != null) {
				new ReleaseAudioT().execute(mAudioInFo);
			}
			new UpdateProductionMessage().execute();
			break;
		case R.id.iv_choose_image:
			// The image chooser opens only when LoginUtils.loginToDo returns true; the same gate
			// applies to the audio picker.
			if (LoginUtils.loginToDo(ActivitySignUp.this)) {
				setUserIcon();
			}
			break;
		case R.id.btn_listen_voice_signature:
			LoginUser loginUser = ((JNTVApplication) getApplication())
					.getLoginUser();
			String audioGuid = null;
			// A freshly inserted audio wins over the stored sign-up; FileGuid and AudioGuid are
			// both resolved with Dynamic.getPanURL.
			if (mAudioObject != null) {
				audioGuid = mAudioObject.optString("FileGuid");
			} else if (mInitActivityUserObject != null) {
				audioGuid = mInitActivityUserObject.optString("AudioGuid");
			}
			if (audioGuid != null) {
				// Builds a one-item playlist with the user as artist and the user photo as
				// artwork, and starts it at index 0.
				Media m = new Media(Dynamic.getPanURL(audioGuid), 0L, 0L, -1,
						null, "作品", loginUser.getUserName(), "", "", 0, 0, "",
						0, Integer.MAX_VALUE);
				m.setPictureUrl(Dynamic.getPanURL(loginUser.getUserPhoto()));
				List<Media> list = new ArrayList<Media>();
				list.add(m);
				AudioServiceController.getInstance().loadMedia(list, 0, true);
			} else {
				Toast.makeText(ActivitySignUp.this, "请先上传声音!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_upload_voice_signature:
			if (LoginUtils.loginToDo(ActivitySignUp.this)) {
				Intent intentL = new Intent(ActivitySignUp.this,
						VoicePickActivity.class);
				intentL.putExtra("isFromActivity", true);
				startActivityForResult(intentL, REQ_CODE_UPLOAD_AUDIO);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @category 选择图片
	 */
	public void setUserIcon() {
		ViewUtil.choseImageDialogInActivity(this).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相册选取图片完成
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

			try {
				// 获得图片的uri
				Uri originalUri = data.getData();
				ContentResolver resolver = getContentResolver();

				// 通过 BitmapFactory 对图片进行解析，并按比例缩小图片
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the bounds so calculateInSampleSize can choose a
				// downscale. The stream is opened again for the real decode because the first pass
				// consumed it.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(
						resolver.openInputStream(originalUri), null, opts);
				opts.inSampleSize = FileUtil.calculateInSampleSize(this, opts);
				opts.inJustDecodeBounds = false;
				// 进行解析图片
				Bitmap bitmap = BitmapFactory.decodeStream(
						resolver.openInputStream(originalUri), null, opts);
				// 保存
				FileUtil.saveFile(bitmap, MeFragment.DEST_IMG_PATH);
				// 图片裁切
				Intent intent = new Intent(this, CropImageViewActivity.class);
				// The crop screen works on the same MeFragment.DEST_IMG_PATH file, and its result
				// comes back as request 2.
				intent.putExtra("ImgPath", MeFragment.DEST_IMG_PATH);
				startActivityForResult(intent, 2);
				bitmap.recycle();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			// 相机选取图片完成
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			try {
				// 通过 BitmapFactory 对图片进行解析，并按比例缩小图片
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// The camera result is read from DEST_IMG_PATH, downscaled the same way, and
				// written back over the same file before cropping.
				BitmapFactory.decodeFile(MeFragment.DEST_IMG_PATH, opts);
				opts.inSampleSize = FileUtil.calculateInSampleSize(this, opts);
				opts.inJustDecodeBounds = false;
				// 进行解析图片
				Bitmap bitmap = BitmapFactory.decodeFile(
						MeFragment.DEST_IMG_PATH, opts);
				FileUtil.saveFile(bitmap, MeFragment.DEST_IMG_PATH);
				bitmap.recycle();
				// 图片裁切
				Intent intent = new Intent(this, CropImageViewActivity.class);
				intent.putExtra("ImgPath", MeFragment.DEST_IMG_PATH);
				startActivityForResult(intent, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 图片裁切完成
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// The cropped image is uploaded from the shared path as an image, which sets
			// mIconGUID.
			uploadFile2Pan(MeFragment.DEST_IMG_PATH, FILE_TYPE_IMAGE);
		} else if (requestCode == REQ_CODE_UPLOAD_AUDIO
				&& resultCode == Activity.RESULT_OK) {
			if (null != data) {
				MusicBean bean = (MusicBean) data.getParcelableExtra("music");
				// The play button is enabled at once, but playback still uses the stored sign-up
				// until AudioInsertT fills mAudioObject.
				uploadFile2Pan(bean.getPath(), FILE_TYPE_AUDIO);
				mListenVoiceSignature.setEnabled(true);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 上传文件到网盘
	 * 
	 * @param filePath
	 */
	public void uploadFile2Pan(String filePath, int fileType) {
		// Splits at the last '/': "/sdcard/a/b.mp3" gives name "b.mp3" and directory "/sdcard/a/".
		// With no slash, lastIndexOf is -1, so the name is the whole path and the directory is "".
		String fileNameString = filePath.substring(filePath.lastIndexOf("/") + 1);
		String dirNameString = filePath.substring(0,
				filePath.lastIndexOf("/") + 1);

		FileInfo fileInfo = new FileInfo();
		// Each upload gets a fresh GUID; for images it becomes mIconGUID, which later records cite
		// as the icon.
		String guid = GUID.randomGUID().toString();
		fileInfo.setGuid(guid);
		fileInfo.setLocalName(fileNameString);
		fileInfo.setDisplayName(guid);
		
		if (fileType == FILE_TYPE_IMAGE) {
			mIconGUID = guid;
			fileInfo.setDisplayName(guid);
		} else {
			// Audio is displayed under the production name when one is typed, else under the GUID.
			// Only the local variable changes; the FileInfo keeps the GUID set above.
			String audioName = mProdunctionName.getText().toString();
			if (!TextUtils.isEmpty(audioName)) {
				guid = audioName;
			}
			fileInfo.setDisplayName(guid);
		}
		fileInfo.setDescribe("活动");
		fileInfo.setPath(dirNameString);
		// Files go under the user's root directory, using the credentials passed to execute below.
		fileInfo.setParentGuid(mLoginUser.getRootDirGUID());
		FileUploadTask upLoadTask = new FileUploadTask(this);
		mUploadDialog.show();
		// The listener decides the follow-up: audio goes on to a D_Audio insert, while an image
		// only refreshes the preview.
		if (fileType == FILE_TYPE_AUDIO) {
			upLoadTask.setOnCompleteListener(mAudioUploadFinish);
		} else {
			upLoadTask.setOnCompleteListener(mImageUploadFinish);
		}
		upLoadTask.execute(fileInfo, mLoginUser.getUserId(),
				mLoginUser.getPassword());

	}

	/**
	 * On audio upload success, builds a D_Audio record and starts AudioInsertT, which dismisses
	 * the dialog; on failure, dismisses it here.
	 */
	private OnCompleteListener mAudioUploadFinish = new OnCompleteListener() {
		@Override
		public void onSuccess(FileInfo file) {
			MediaPlayer mediaPlayer = null;
			try {
				LoginUser user = ((JNTVApplication) getApplication())
						.getLoginUser();
				JSONObject audiObj = new JSONObject();
				JSONObject recordObj = new JSONObject();
				recordObj.put("Name", file.getDisplayName());
				recordObj.put("F_CRUser", user.getUserId());
				recordObj.put("F_CRUserName", user.getUserName());
				recordObj.put("F_CRUserIcon", user.getUserPhoto());
				recordObj.put("F_CRDATE", "");
				recordObj.put("F_CHDATE", "");
				recordObj.put("PlayTimes", 0);
				recordObj.put("PraiseTimes", 0);
				recordObj.put("CommentTimes", 0);

				String seconds = "0";
				// The local file is prepared only to read its duration; 125400 ms becomes "125"
				// through integer division. Any exception dismisses the dialog and shows a failure
				// toast.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(file.getPath()
						+ File.separator + file.getLocalName());
				mediaPlayer.prepare();
				seconds = String.valueOf(mediaPlayer.getDuration() / 1000);
				recordObj.put("Length", seconds);
				recordObj.put("Brief", file.getDescribe());
				// Icon precedence is this page's cover GUID, then the stored sign-up's AudioIcon,
				// else none; ReleaseAudioT and UpdateProductionMessage use the same order.
				if (!TextUtils.isEmpty(mIconGUID)) {
					recordObj.put("Icon", mIconGUID);
				} else if (mInitActivityUserObject != null) {
					recordObj.put("Icon", mInitActivityUserObject.optString("AudioIcon"));
				}
				// F_SYZT is "2" for VIP users and "1" otherwise.
				recordObj.put("F_SYZT", user.isVip() ? "2" : "1");
				recordObj.put("CategoryList", file.getMkey());
				recordObj.put("Label", file.getmValuel());
				recordObj.put("FileGuid", file.getGuid());// 网盘文件ID
				audiObj.put("D_Audio", recordObj);

				new AudioInsertT().execute(audiObj);
				// mAudioInFo is set as soon as the insert starts, before its result is known, so
				// Finish may publish before mAudioObject exists.
				mAudioInFo = file;

			} catch (Exception e) {
				e.printStackTrace();
				mUploadDialog.dismiss();
				Toast.makeText(ActivitySignUp.this, "声音上传失败",
						Toast.LENGTH_SHORT).show();
			} finally {
				// The player is released in finally, whether or not prepare succeeded.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
			}
		}

		@Override
		public void onFailure(FileInfo file, String msg) {
			mUploadDialog.dismiss();
			Toast.makeText(ActivitySignUp.this, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProgressUpdate(long bytesWritten, long totalSize) {
		}
	};
	private OnCompleteListener mImageUploadFinish = new OnCompleteListener() {
		@Override
		public void onSuccess(FileInfo file) {
			mUploadDialog.dismiss();
			Toast.makeText(ActivitySignUp.this, "文件上传成功！！",
					Toast.LENGTH_SHORT).show();
			// The preview is decoded from the local cropped file, not downloaded from the server.
			if (mIconGUID != null) {
				Bitmap bm = BitmapFactory.decodeFile(MeFragment.DEST_IMG_PATH,
						null);
				mDescriptionIcon.setImageBitmap(bm);
			}
		}

		@Override
		public void onFailure(FileInfo file, String msg) {
			mUploadDialog.dismiss();
			Toast.makeText(ActivitySignUp.this, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProgressUpdate(long bytesWritten, long totalSize) {
		}
	};

	/**
	 * 音频入库处理
	 * 
	 */
	private class AudioInsertT extends AsyncTask<Object, Long, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject obj = (JSONObject) params[0];
			JSONObject json = JNTV.insertOrUpdate(obj);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog closes first, whatever the result.
			mUploadDialog.dismiss();
			String errorMsg = "声音上传失败";
			if (result != null && result instanceof JSONObject) {
				String errorCode = result.optString("ErrorCode");
				// ErrorCode "0" means success; the returned D_Audio is then kept for playback, the
				// dynamic and the submission.
				if ("0".equals(errorCode)) {// 插入成功
					Toast.makeText(ActivitySignUp.this, "声音上传成功！",
							Toast.LENGTH_SHORT).show();
					try {
						JSONObject jsonObject = result.getJSONObject(
								"ResponseObject").getJSONObject("D_Audio");
						mAudioObject = jsonObject;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Otherwise the server's ErrorString is shown.
					errorMsg = result.optString("ErrorString");
					Toast.makeText(ActivitySignUp.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(ActivitySignUp.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ReleaseAudioT extends AsyncTask<Object, Long, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			// Builds a D_Dynamics record with PublishType "1" and HandleType "0", citing the
			// uploaded audio as the forwarded item.
			FileInfo fi = (FileInfo) params[0];
			LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
			try {
				JSONObject obj = new JSONObject();
				JSONObject rows = new JSONObject();
				rows.put("F_CRUser", user.getUserId());
				rows.put("F_CRUserName", user.getUserName());
				rows.put("F_CRUserIcon", user.getUserPhoto());
				rows.put("F_CRDATE", "");
				rows.put("Content", fi.getDescribe());
				rows.put("HandleType", "0");
				rows.put("PublishType", "1");// 音频动态
				// ForwardAudioID takes the inserted audio record's RowKey, and ForwardAudioGUID
				// takes the uploaded file's GUID when mAudioInFo is set.
				rows.put("ForwardAudioID", mAudioObject != null ? mAudioObject.optString("RowKey") : fi.getGuid());// 转发的音频的ID
				if (!TextUtils.isEmpty(mIconGUID)) {
					rows.put("ForwardAudioIcon", mIconGUID);// 转发的音频的封面
				} else if (mInitActivityUserObject != null) {
					rows.put("ForwardAudioIcon", mInitActivityUserObject.optString("AudioIcon"));
				}
				if (mAudioInFo != null) {
					rows.put("ForwardAudioGUID", mAudioInFo.getGuid());// 转发的音频的Guid
				} else {
					rows.put("ForwardAudioGUID", mInitActivityUserObject.optString("AudioGuid"));// 转发的音频的Guid
				}
				// The display name is the production name, or the GUID when none was typed at
				// upload time.
				rows.put("ForwardAudioName", fi.getDisplayName());// 转发的音频的标题
				rows.put("ForwardAudioBrief", fi.getDescribe());// 转发的音频的描述
				obj.put("D_Dynamics", rows);
				JSONObject json = JNTV.insertOrUpdate(obj);
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A JSON error returns null, which onPostExecute reports with the default failure
			// message.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			mUploadDialog.dismiss();
			String errorMsg = "声音动态发布失败";
			if (result != null && result instanceof JSONObject) {
				String errorCode = result.optString("ErrorCode");
				if ("0".equals(errorCode)) {// 发布成功
					Toast.makeText(ActivitySignUp.this, "声音动态发布成功！",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(
							"com.landalin.jntv.activity.RELEASE_DYNAMIC");
					// On success, sends an application-wide broadcast with action RELEASE_DYNAMIC
					// and returns before the failure toast.
					getApplication().sendBroadcast(intent);
					return;
				} else {
					errorMsg = result.optString("ErrorString");
				}
			}
			Toast.makeText(ActivitySignUp.this, errorMsg, Toast.LENGTH_SHORT)
					.show();
		}

	}

	private class UpdateProductionMessage extends AsyncTask<Object, Object, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject userJsonObject = null;
			try {
				userJsonObject = new JSONObject();
				JSONObject iconJsonObject = new JSONObject();
				// The loaded sign-up is updated under its RowKey; its AudioID is kept unless a newly
				// inserted audio record replaces it below.
				if (mInitActivityUserObject != null) {
					iconJsonObject.put("RowKey", mInitActivityUserObject.optString("RowKey"));
					iconJsonObject.put("AudioID", mInitActivityUserObject.optString("AudioID"));
				}
				iconJsonObject.put("ActivityUserName", mName.getText().toString().trim());
				iconJsonObject.put("ActivityUserContactInfo", mConnect.getText().toString().trim());
				iconJsonObject.put("ActivityUserBrief", mSimpleIntro.getText().toString().trim());
				iconJsonObject.put("ActivityUserID", mLoginUser.getUserId());
				iconJsonObject.put("ActivityUserIcon", mLoginUser.getUserPhoto());

				// The activity's name, icon, creator, status and date are copied into the row
				// alongside its RowKey.
				iconJsonObject.put("ActivityID", mActivityObject.optString("RowKey"));
				iconJsonObject.put("ActivityName", mActivityObject.optString("Name"));
				iconJsonObject.put("ActivityIcon", mActivityObject.optString("Icon"));
				iconJsonObject.put("ActivityCRUserName",
						mActivityObject.optString("F_CRUserName"));
				iconJsonObject.put("F_CRUserIcon", mActivityObject.optString("F_CRUserIcon"));
				iconJsonObject.put("Status", mActivityObject.optString("Status"));
				iconJsonObject.put("F_CRDATE", mActivityObject.optString("F_CRDATE"));

				if (mAudioObject != null) {
					// A newly inserted audio replaces the AudioID taken from the loaded sign-up
					// and adds its FileGuid as AudioGuid.
					iconJsonObject.put("AudioID", mAudioObject.optString("RowKey"));
					iconJsonObject.put("AudioGuid", mAudioObject.optString("FileGuid"));
				}
				iconJsonObject.put("AudioName", mProdunctionName.getText().toString().trim());
				if (!TextUtils.isEmpty(mIconGUID)) {
					iconJsonObject.put("AudioIcon", mIconGUID);
				} else if (mInitActivityUserObject != null) {
					iconJsonObject.put("AudioIcon", mInitActivityUserObject.optString("AudioIcon"));
				}

				userJsonObject.put("D_ActivityUser", iconJsonObject);
				JSONObject result = JNTV.insertOrUpdate(userJsonObject);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception while building or sending yields null, which onPostExecute reports as
			// a failed submission.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// This dismissal can close the dialog while ReleaseAudioT is still running.
			mUploadDialog.dismiss();
			try {
				if (result == null) {
					Toast.makeText(ActivitySignUp.this, "提交作品失败！！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// If either key is missing, getJSONObject throws. The catch then shows a
					// failure message and leaves the page open.
					JSONObject resultObject = result
							.getJSONObject("ResponseObject").getJSONObject(
									"D_ActivityUser");
					if (resultObject != null) {
						Toast.makeText(ActivitySignUp.this, "提交作品成功！！",
								Toast.LENGTH_SHORT).show();
						// A successful submission closes the page through onBackPressed.
						onBackPressed();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ActivitySignUp.this, "提交作品失败！！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
