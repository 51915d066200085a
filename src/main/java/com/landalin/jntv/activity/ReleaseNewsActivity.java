/*
 * Lets the user write a post, attach images and publish it. A picked image is found through its
 * "_data" column, compressed by ImgCompressTask, and added to mImages when onSuccess(ImageItem)
 * fires. Tapping a thumbnail opens CheckImageActivity, and a returned path is removed from the
 * list. Releasing uploads the images one at a time: each onSuccess(FileInfo) appends a GUID and
 * calls uploadNextImage again. When every image has a GUID, ReleaseNewsT inserts the post. mImages
 * and mImageGuids are the state this chain shares, and the size of mImageGuids is the index of the
 * next image to upload.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.photo.util.ImageItem;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.task.ImgCompressTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 发布动态：文字加图片。图片从相册选取后压缩到 news_images，发布时逐张上传到网盘，
 * 再把图片 GUID 以逗号连接写入 D_Dynamics 的 ForwardAudioGUID（PublishType 2，News 按此显示图片）；
 * 没有图片时 PublishType 为 0（纯文字）。
 */
public class ReleaseNewsActivity extends NoTitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ImgCompressTask.OnCompleteListener, FileUploadTask.OnCompleteListener {

	/**
	 * The request codes tell onActivityResult whether a result came from the gallery picker or
	 * from the preview screen.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CHECK_IMAGE = 2;

	private EditText mContent;
	private Button mReleaseBtn;
	private ImageAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private LoginUser mLoginUser;

	/** 已选（已压缩）的图片 */
	private List<ImageItem> mImages = new ArrayList<ImageItem>();
	/** 已上传图片的 GUID，顺序同 mImages */
	private List<String> mImageGuids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_news);
		// The user is read once here. It supplies the upload parent directory, the upload
		// credentials and the author fields of the post.
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		((TextView) findViewById(R.id.tv_num1_title)).setText("发布动态");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_add_image).setOnClickListener(this);
		mReleaseBtn = (Button) findViewById(R.id.btn_button);
		mReleaseBtn.setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.et_content);
		mAdapter = new ImageAdapter(this);
		GridView grid = (GridView) findViewById(R.id.gv_images);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		mProgressDialog = new ProgressDialog(this);
		// The dialog cannot be cancelled, so the user cannot act while uploads are still chained.
		// It closes only through dismissProgress.
		mProgressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_add_image: {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
			break;
		}
		case R.id.btn_button:
			// Either text or at least one image is enough to post. Text made only of whitespace
			// counts as empty here, but the text sent at 199 is not trimmed.
			if (TextUtils.isEmpty(mContent.getText().toString().trim()) && mImages.isEmpty()) {
				Toast.makeText(this, "说点什么或添加图片吧", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabling the button stops a second click from starting a second upload chain. It is
			// re-enabled on upload failure and when the insert fails.
			mReleaseBtn.setEnabled(false);
			mProgressDialog.setMessage("动态发布中");
			mProgressDialog.show();
			// mImageGuids is the upload cursor, so it must restart at zero. A retry after a
			// failure uploads every image again, from the first, with new GUIDs.
			mImageGuids.clear();
			uploadNextImage();
			break;
		default:
			break;
		}
	}

	/** 点图片：CheckImageActivity 预览，可移除 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CheckImageActivity.class);
		intent.putExtra("path", mAdapter.getItem(position).getImagePath());
		startActivityForResult(intent, REQUEST_CHECK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or leaving the preview without removing anything, brings no OK result
		// and changes nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_PICK_IMAGE) {
			// 从所选图片的 _data 列取文件路径，压缩后加入列表
			Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
			// If the cursor is empty or has no "_data" column, the picked image is dropped without
			// a message.
			if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
				ImageItem item = new ImageItem();
				item.setImagePath(cursor.getString(cursor.getColumnIndex("_data")));
				ImgCompressTask task = new ImgCompressTask(this);
				task.setOnCompleteListener(this);
				// Compression runs asynchronously, so the thumbnail appears only once
				// onSuccess(ImageItem) adds it. Images therefore show in the order they finish
				// compressing.
				task.execute(item);
			}
			// The cursor is closed whether or not an image was taken from it.
			if (cursor != null) {
				cursor.close();
			}
		} else if (requestCode == REQUEST_CHECK_IMAGE) {
			// CheckImageActivity 移除图片后带回原来的 "path"
			String path = data.getStringExtra("path");
			// Only the first item with a matching path is removed. If the same file was picked
			// twice, one preview removes one copy.
			for (int i = 0; i < mImages.size(); i++) {
				if (mImages.get(i).getImagePath().equals(path)) {
					mImages.remove(i);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 图片压缩完成 */
	@Override
	public void onSuccess(ImageItem item) {
		mImages.add(item);
		mAdapter.notifyDataSetChanged();
	}

	/** 按顺序上传下一张图片；全部传完后发布动态 */
	private void uploadNextImage() {
		// For example, with 3 images and 1 GUID already collected, this uploads mImages.get(1).
		// With 3 GUIDs the chain ends and the post is inserted.
		if (mImageGuids.size() < mImages.size()) {
			File file = new File(mImages.get(mImageGuids.size()).getImagePath());
			FileInfo fileInfo = new FileInfo();
			// Each upload gets a fresh random GUID. The GUID reported back on success is the one
			// that is collected for the post.
			fileInfo.setGuid(GUID.randomGUID().toString());
			fileInfo.setLocalName(file.getName());
			fileInfo.setDisplayName(file.getName());
			fileInfo.setDescribe("动态图片");
			fileInfo.setPath(file.getParent());
			fileInfo.setParentGuid(mLoginUser.getRootDirGUID());
			FileUploadTask uploadTask = new FileUploadTask(this);
			uploadTask.setOnCompleteListener(this);
			// The login user's id and password are passed as the upload credentials.
			uploadTask.execute(fileInfo, mLoginUser.getUserId(), mLoginUser.getPassword());
		} else {
			// With no images, joining gives an empty string, so ReleaseNewsT sends PublishType
			// "0". Otherwise the GUIDs go in upload order, for example "g1,g2".
			new ReleaseNewsT(this).execute(mContent.getText().toString(), TextUtils.join(",", mImageGuids));
		}
	}

	/** 一张图片上传完成 */
	@Override
	public void onSuccess(FileInfo fileInfo) {
		// Appending the GUID and then recursing moves the cursor forward by exactly one image per
		// completed upload.
		mImageGuids.add(fileInfo.getGuid());
		uploadNextImage();
	}

	@Override
	public void onFailure(FileInfo fileInfo, String errorMessage) {
		// A failure ends the chain. The GUIDs collected so far are left in place until the next
		// release click clears them.
		dismissProgress();
		mReleaseBtn.setEnabled(true);
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProgressUpdate(long complete, long total) {
	}

	private void dismissProgress() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 插入动态 D_Dynamics：参数为文字内容、逗号连接的图片 GUID */
	private class ReleaseNewsT extends AsyncT {

		public ReleaseNewsT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String imageGuids = (String) params[1];
			try {
				JSONObject dynamics = new JSONObject();
				dynamics.put("F_CRUser", mLoginUser.getUserId());
				dynamics.put("F_CRUserName", mLoginUser.getUserName());
				dynamics.put("F_CRUserIcon", mLoginUser.getUserPhoto());
				dynamics.put("F_CRDATE", "");
				dynamics.put("Content", (String) params[0]);
				dynamics.put("HandleType", "0");
				// For example, "" gives "0" for a text-only post, and "g1,g2" gives "2".
				dynamics.put("PublishType", TextUtils.isEmpty(imageGuids) ? "0" : "2");
				dynamics.put("ForwardAudioGUID", imageGuids);
				JSONObject reqJson = new JSONObject();
				reqJson.put("D_Dynamics", dynamics);
				return JNTV.insertOrUpdate(reqJson);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// The raw server response is passed through unchanged.
			return response;
		}

		@Override
		public void handleParsedResult(Object result) {
			Toast.makeText(ReleaseNewsActivity.this, "动态发布成功！", Toast.LENGTH_SHORT).show();
			// 通知动态列表刷新
			getApplication().sendBroadcast(new Intent(NewsFragment.ACTION_RELEASE_DYNAMIC));
			finish();
		}

		@Override
		public String getErrorMessage() {
			return "动态发布失败";
		}

		@Override
		public void afterAll() {
			dismissProgress();
			// After a failed insert the button is enabled again so the user can retry. After
			// success the activity has finished, so the button stays disabled.
			if (!isResultOK()) {
				mReleaseBtn.setEnabled(true);
			}
		}
	}

	private class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private int mImageSize;

		ImageAdapter(Context context) {
			mContext = context;
			// Thumbnails are 72dp squares. At density 2.0 that is 144px.
			mImageSize = (int) (72 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled cells are reused, and only their image is replaced.
			if (view == null) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new AbsListView.LayoutParams(mImageSize, mImageSize));
				view = iv;
			}
			ImageLoader.getInstance().displayImage("file://" + getItem(position).getImagePath(), (ImageView) view,
					DisplayOptions.imageOpts());
			return view;
		}
	}
}
