/*
 * Runs a form for creating an album: name, description, an optional cover picked from the gallery,
 * and labels chosen in LabelActivity. Confirming with a cover first uploads it with FileUploadTask
 * and, on success, inserts the album record with the upload's GUID as its icon. Without a cover,
 * the record is inserted directly with no icon. AlbumInsertT sends the record through
 * JNTV.insertOrUpdate off the main thread, then shows the result, sets RESULT_OK and leaves the
 * screen. A single progress dialog covers the upload and is dismissed on upload failure or after
 * the insert.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.CreateAlbumDialog;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 新建专辑
 */
public class CreateAlbumActivity extends NoTitleActivity implements
		View.OnClickListener {

	private ImageView mCoverImage;

	private EditText mAlbum;

	private EditText mDescrible;

	private Button mSure;

	private Button mCancel;

	private TextView mVoiceLabels;

	private ImageView mLivePlayingState;
	private AudioServiceViewAgency mAgency;

	private ProgressDialog mProgressDialog;

	/**
	 * Request codes let onActivityResult tell the gallery pick apart from the label picker.
	 */
	public static final int REQUEST_COVER = 701;

	public static final int REQUEST_CODE_VOICE_LABEL = 702;

	/**
	 * File path read from the picked image's "_data" column; while it is null or empty, confirming
	 * skips the upload.
	 */
	private String mImagePath;

	/**
	 * Comma-joined keys of the label map returned by LabelActivity; also sent back to it as
	 * "category_list".
	 */
	private String mAudioCategoryList = "";

	/**
	 * Comma-joined values of the same map; shown in mVoiceLabels and stored as the album's Label.
	 */
	private String mAudioLabel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_createdialog_album);
		mAgency = new AudioServiceViewAgency();
		mVoiceLabels = (TextView) findViewById(R.id.tv_labels);

		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_num1_title)).setText("新建专辑");

		mLivePlayingState = (ImageView) findViewById(R.id.tv_broadcast);

		mCoverImage = (ImageView) findViewById(R.id.iv_cover);
		mCoverImage.setOnClickListener(this);

		mSure = (Button) findViewById(R.id.btn_sureDialog);
		mSure.setOnClickListener(this);

		mCancel = (Button) findViewById(R.id.btn_cancelDialog);
		mCancel.setOnClickListener(this);

		mAlbum = (EditText) findViewById(R.id.et_album);

		mDescrible = (EditText) findViewById(R.id.et_describle);

		mProgressDialog = new ProgressDialog(this);
		findViewById(R.id.btn_set_labels).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The playback indicator is bound only while the screen is in front and released in
		// onPause.
		mAgency.bind(mLivePlayingState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAgency.unbind();
	}

	public void setBitmap(Bitmap bmp, String filePath) {
		mCoverImage.setImageBitmap(bmp);
		mImagePath = filePath;
	}

	public void setLabel(String label, String labelName) {
		this.mAudioCategoryList = label;
		this.mAudioLabel = labelName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.btn_set_labels: {
			Intent intent = new Intent(this,LabelActivity.class);
			intent.putExtra("category_list", mAudioCategoryList);
			startActivityForResult(intent, REQUEST_CODE_VOICE_LABEL);
			break;
		}
		case R.id.iv_cover: {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_PICK这个Action */
			intent.setAction(Intent.ACTION_PICK);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, REQUEST_COVER);
			break;
		}
		case R.id.btn_cancelDialog:
			onBackPressed();
			break;
		case R.id.btn_sureDialog:
			String albumName = mAlbum.getText().toString();
			if (TextUtils.isEmpty(albumName)) {
				Toast.makeText(this, "专辑名称不能为空!!", Toast.LENGTH_SHORT).show();
			} else {
				String describe = mDescrible.getText().toString();
				if (!TextUtils.isEmpty(mImagePath)) {
					mProgressDialog.setMessage("上传专辑封面中");
					mProgressDialog.show();
					LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
					String guid = GUID.randomGUID().toString();
					FileInfo fileInfo = new FileInfo();
					fileInfo.setGuid(guid);
					// The path is split into name and folder, e.g. "/sdcard/DCIM/a.jpg" gives
					// local name "a.jpg" and path "/sdcard/DCIM/".
					String fileName = Uri.parse(mImagePath).getLastPathSegment();
					fileInfo.setLocalName(fileName);
					fileInfo.setDisplayName(albumName);
					fileInfo.setDescribe(describe);
					fileInfo.setPath(mImagePath.substring(0,
							mImagePath.lastIndexOf(fileName)));
					// Requires a logged-in user; the cover is uploaded into that user's root
					// directory.
					fileInfo.setParentGuid(user.getRootDirGUID());
					FileUploadTask upLoadTask = new FileUploadTask(this);
					upLoadTask.setOnCompleteListener(mTaskCompleteListener);
					// The outcome arrives through mTaskCompleteListener, which either inserts the
					// album or reports the failure.
					upLoadTask.execute(fileInfo, user.getUserId(),
							user.getPassword());
				} else {
					insertAlbum(null);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_COVER) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				System.out.println("uri: " + uri);
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// Without a "_data" column, or with an empty cursor, no cover is set and
				// mImagePath keeps its previous value.
				if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
					String document_id = cursor.getString(cursor.getColumnIndex("_data"));

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Two-pass decode: the first pass reads only the image size, and the second
					// decodes a copy sampled down toward 244 x 244.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(document_id, opts);
					opts.inSampleSize = CreateAlbumDialog.calculateInSampleSize(opts, 244, 244);
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(document_id, opts);
					setBitmap(bitmap, document_id);
				}
				if (cursor != null) {
					cursor.close();
				}

			}
		}

		// A separate check; the cover branch above tests resultCode on its own.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_CODE_VOICE_LABEL) {
			Serializable extra = data.getSerializableExtra("label");
			// The extra must be a HashMap<String, String>. Keys and values of an unchanged HashMap
			// iterate in the same order, so the nth category lines up with the nth label name.
			HashMap<String, String> lableMap = (HashMap<String, String>)extra;
			this.setLabel(list2String(lableMap.keySet(), ","), list2String(lableMap.values(), ","));
			mVoiceLabels.setText(mAudioLabel);
		}
	}
	
	/**
	 * Puts the separator only between items, e.g. ["a", "b"] with "," gives "a,b". A null or empty
	 * collection gives "".
	 */
	private String list2String(Collection<String> list, String sperator){
		StringBuilder sb = new StringBuilder();
		if(list != null && list.size() > 0){
			Iterator<String> it = list.iterator();
			while(it.hasNext()){
				String item = it.next();
				sb.append(item);
				if(it.hasNext()){
					sb.append(sperator);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 插入专辑
	 */
	public void insertAlbum(FileInfo info) {
		// The dialog may not be showing here; on the path without a cover, only its message
		// changes.
		mProgressDialog.setMessage("插入专辑数据");
		LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();

		try {
			JSONObject param = new JSONObject();
			JSONObject record = new JSONObject();
			record.put("Name", mAlbum.getText().toString());
			record.put("F_CRUser", user.getUserId());
			record.put("F_CRUserName", user.getUserName());
			record.put("F_CRDATE", "");
			record.put("F_CHDATE", "");
			record.put("ShareTimes", 0);
			// A null info means no cover was uploaded, so the record has no Icon key at all.
			if (info != null)
				record.put("Icon", info.getGuid());
			record.put("Brief", mDescrible.getText().toString());
			record.put("CategoryList", mAudioCategoryList);
			record.put("Label", mAudioLabel);
			record.put("AudioCount", 0);

			// The record is sent wrapped under the "D_Album" key.
			param.put("D_Album", record);
			new AlbumInsertT().execute(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AlbumInsertT extends AsyncTask<JSONObject, Long, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			return JNTV.insertOrUpdate(params[0]);

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			String msg = "专辑上传失败";
			// Success is ErrorCode "0"; any other code shows the server's ErrorString, and a null
			// result keeps the default failure text.
			if (result != null && result instanceof JSONObject) {
				String error = result.optString("ErrorCode");
				if ("0".equals(error)) {
					msg = "专辑上传成功！";
				} else {
					msg = result.optString("ErrorString");
				}
			}
			Toast.makeText(CreateAlbumActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
			mProgressDialog.dismiss();
			// The screen closes after any outcome and reports RESULT_OK.
			CreateAlbumActivity.this.setResult(Activity.RESULT_OK);
			CreateAlbumActivity.this.onBackPressed();
		}
	}

	private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {

		@Override
		public void onSuccess(FileInfo info) {
			insertAlbum(info);
		}

		@Override
		public void onFailure(FileInfo info, String msg) {
			System.out.println("------------------------fail msg " + msg);
			// On upload failure no album is inserted; the dialog closes, the message is shown and
			// the screen stays open.
			mProgressDialog.dismiss();
			Toast.makeText(CreateAlbumActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onProgressUpdate(long current, long total) {

		}
	};

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// When both sides fit, the result stays 1. Otherwise the larger rounded ratio wins, e.g.
		// 1000 x 800 against 244 x 244 gives round(4.10) = 4 and round(3.28) = 3, so 4.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

}
