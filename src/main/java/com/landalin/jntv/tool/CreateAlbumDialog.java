/*
 * Shows a dialog for creating an album: the user picks a cover image and labels in other
 * activities, enters a name and description, and confirms. The host Activity must catch the
 * REQUEST_COVER and REQUEST_LABEL results and pass them back through setBitmap and setLabel.
 * Confirming uploads the cover with FileUploadTask; its success listener inserts a D_Album record
 * through AlbumInsertT, whose success then starts UpdateCountT to raise the user's AlbumCount. One
 * progress dialog covers both the upload and the insert, and it closes together with the main
 * dialog on failure or once the insert returns.
 */
package com.landalin.jntv.tool;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LabelActivity;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.task.UpdateCountT;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAlbumDialog implements View.OnClickListener {
	/**
	 * Request codes the host Activity matches in onActivityResult, one for the cover picker and
	 * one for the label screen.
	 */
	public final static int REQUEST_COVER = 701;
	public final static int REQUEST_LABEL = 702;
	private Activity mActivity;
	private Dialog mDialog;
	private ImageView mCoverImage;
	private Button mSure, mCancel;
	private EditText mAlbum;
	private EditText mDescrible;
	private String mImagePath;
	private ProgressDialog mProgressDialog;
	/**
	 * Label ids and display names from setLabel, stored in the album's CategoryList and Label
	 * fields; mLabel is also sent back to LabelActivity.
	 */
	private String mLabel, mLabelName;

	public CreateAlbumDialog(Activity activity) {
		mActivity = activity;
		mDialog = new Dialog(activity);
		mDialog.setContentView(R.layout.layout_createdialog_album);
		mDialog.setTitle("新建专辑");
		mDialog.setCancelable(true);
		mCoverImage = (ImageView) mDialog.findViewById(R.id.iv_cover);
		mCoverImage.setOnClickListener(this);
		mSure = (Button) mDialog.findViewById(R.id.btn_sureDialog);
		mSure.setOnClickListener(this);
		mCancel = (Button) mDialog.findViewById(R.id.btn_cancelDialog);
		mCancel.setOnClickListener(this);
		mAlbum = (EditText) mDialog.findViewById(R.id.et_album);
		mDescrible = (EditText) mDialog.findViewById(R.id.et_describle);
		mProgressDialog = new ProgressDialog(activity);
		mDialog.findViewById(R.id.btn_set_category).setOnClickListener(this);
	}

	public void setBitmap(Bitmap bmp, String filePath) {
		mCoverImage.setImageBitmap(bmp);
		mImagePath = filePath;
	}

	public void setLabel(String label, String labelName) {
		mLabel = label;
		mLabelName = labelName;
	}

	/**
	 * Needs options.outHeight and outWidth already filled, for example by a decode with
	 * inJustDecodeBounds. It returns 1 when the image fits; otherwise it returns the larger
	 * rounded ratio. For example, 4000x1300 with a 1000x500 target gives a width ratio of 4 and a
	 * height ratio of round(2.6)=3, so the result is 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最大的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	public void show() {
		if (!mDialog.isShowing())
			mDialog.show();
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancelDialog:
			mDialog.dismiss();
			break;
		case R.id.iv_cover:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			// The picked image goes to mActivity's onActivityResult under REQUEST_COVER, not to
			// this class.
			mActivity.startActivityForResult(intent, REQUEST_COVER);
			break;
		case R.id.btn_set_category:
			Intent intentLabel = new Intent(mActivity, LabelActivity.class);
			// Sends the current label ids, which are null before any setLabel call.
			intentLabel.putExtra("category_list", mLabel);
			mActivity.startActivityForResult(intentLabel, REQUEST_LABEL);
			break;
		case R.id.btn_sureDialog:
			// The checks run in order, first the cover and then the name and description, so only
			// the first problem is toasted and nothing is uploaded.
			if (TextUtils.isEmpty(mImagePath)) {
				Toast.makeText(mActivity, "请选择一张专辑封面", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String albumName = mAlbum.getText().toString();
			String describe = mDescrible.getText().toString();
			if (TextUtils.isEmpty(albumName) || TextUtils.isEmpty(describe)) {
				Toast.makeText(mActivity, "专辑名和描述不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			mProgressDialog.setMessage("上传专辑封面中");
			mProgressDialog.show();
			LoginUser loginUser = ((JNTVApplication) mActivity.getApplication())
					.getLoginUser();
			// The new GUID names the uploaded file and later becomes the album's Icon value.
			final String guid = GUID.randomGUID().toString();
			FileInfo fileInfo = new FileInfo();
			fileInfo.setGuid(guid);
			// Splits the path at its last segment: "/sdcard/DCIM/a.jpg" gives the local name
			// "a.jpg" and the path "/sdcard/DCIM/".
			String fileName = Uri.parse(mImagePath).getLastPathSegment();
			fileInfo.setLocalName(fileName);
			fileInfo.setDisplayName(albumName);
			fileInfo.setDescribe(describe);
			fileInfo.setPath(mImagePath.substring(0,
					mImagePath.lastIndexOf(fileName)));
			fileInfo.setParentGuid(loginUser.getRootDirGUID());
			FileUploadTask upLoadTask = new FileUploadTask(mActivity);
			upLoadTask.setOnCompleteListener(mTaskCompleteListener);
			// The upload runs asynchronously, and the dialog stays open until
			// mTaskCompleteListener reports back.
			upLoadTask.execute(fileInfo, loginUser.getUserId(),
					loginUser.getPassword());

			break;

		default:
			break;
		}
	}

	private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {

		@Override
		public void onSuccess(FileInfo file) {
			// 插入专辑
			mProgressDialog.setMessage("插入专辑数据");
			final LoginUser loginUser = ((JNTVApplication) mActivity
					.getApplication()).getLoginUser();
			try {
				JSONObject albumJson = new JSONObject();
				JSONObject dAlbumJson = new JSONObject();
				dAlbumJson.put("Name", file.getDisplayName());
				dAlbumJson.put("F_CRUser", loginUser.getUserId());
				dAlbumJson.put("F_CRUserName", loginUser.getUserName());
				// The creation and change dates are sent empty, and the share and audio counters
				// start at 0.
				dAlbumJson.put("F_CRDATE", "");
				dAlbumJson.put("F_CHDATE", "");
				dAlbumJson.put("ShareTimes", 0);// 分享次数
				dAlbumJson.put("Brief", file.getDescribe());
				dAlbumJson.put("Icon", file.getGuid());
				// If setLabel was never called, mLabel and mLabelName are null, and put then
				// removes these keys instead of storing a null.
				dAlbumJson.put("CategoryList", mLabel);// 标签
				dAlbumJson.put("Label", mLabelName);
				dAlbumJson.put("AudioCount", 0);
				albumJson.put("D_Album", dAlbumJson);
				AlbumInsertT task = new AlbumInsertT();
				task.execute(albumJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressUpdate(long currentSendSize, long fileSize) {

		}

		@Override
		public void onFailure(FileInfo file, String message) {
			// A failed upload shows the task's message and closes both dialogs without inserting
			// anything.
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			mDialog.dismiss();
			mProgressDialog.dismiss();
		}
	};

	private class AlbumInsertT extends AsyncTask<JSONObject, Long, JSONObject> {

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			return JNTV.insertOrUpdate(params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Starts as the failure text, so a null result from insertOrUpdate is reported as a
			// failure.
			String message = "专辑上传失败" ;
			if (result != null && result instanceof JSONObject) {
				String errCode = result.optString("ErrorCode");
				if ("0".equals(errCode)) {
					message = "专辑上传成功！";
					// The album counter is raised only after a successful insert, using the user
					// read again from the application context.
					String userId = ((JNTVApplication) JNTVApplication.getAppContext())
							.getLoginUser().getUserId();
					UpdateCountT task = new UpdateCountT(mActivity);
					task.execute("UserTable", userId, "AlbumCount");
				} else {
					message = result.optString("ErrorString") ;
				}
			} 
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			// Both dialogs close whatever the outcome.
			mDialog.dismiss();
			mProgressDialog.dismiss();
		}
	}
}
