/*
 * Downscales an image in the background, saves the result in a news_images folder on external
 * storage and points the ImageItem at the new file. doInBackground first reads only the image
 * bounds, picks a sample size from them, then decodes the scaled bitmap, stores it on the item and
 * saves it. onPostExecute then hands the updated item to the listener on the UI thread.
 */
package com.landalin.jntv.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.king.photo.util.ImageItem;
import com.landalin.jntv.tool.FileUtil;

import java.io.File;

/**
 * 图片压缩任务，压缩后图片路径写回ImageItem
 * 
 */
public class ImgCompressTask extends AsyncTask<Object, Void, Boolean>{
	
	private ImageItem mImageItem;
	private Activity mActivity;
	private final int mStandWidth = 720;
	
	private final String mImgDir = Environment.getExternalStorageDirectory()
			+ File.separator + "news_images" + File.separator; // 保存压缩图片的目录
	
	private OnCompleteListener mListener;
	
	public ImgCompressTask(Activity activity) {
		mActivity = activity;
	}
	
	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}
	
	/**
	 * Passes the activity and the measured bounds to FileUtil, which returns the sample size.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options) {
		// 以720px为基准宽度
		return FileUtil.calculateInSampleSize(mActivity, options);
	}
	
	@Override
	protected Boolean doInBackground(Object... param) {
		mImageItem = (ImageItem) param[0];
		mkDirExist();
				
		// 图片缩放
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so large
		// files can be measured cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImageItem.getImagePath(), options);

		options.inSampleSize = calculateInSampleSize(options);
		// Must be reset before the second decode, or no bitmap would be returned.
		options.inJustDecodeBounds = false;

		Bitmap bm = BitmapFactory.decodeFile(mImageItem.getImagePath(),
				options);
		mImageItem.setBitmap(bm);

		// 获取图片文件名
		String fileNameOnly = mImageItem.getImagePath().substring(
				mImageItem.getImagePath().lastIndexOf(File.separator));
		FileUtil.saveFile(bm, mImgDir + fileNameOnly);
		// From here on the item refers to the saved copy rather than the source file.
		mImageItem.setImagePath(mImgDir + fileNameOnly);	
		
		// Always true, so the listener fires whenever one is set.
		return true;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null && result) {
			mListener.onSuccess(mImageItem);
		}
	}
	/**
	 * 创建存放压缩图片的目录
	 */
	public void mkDirExist() {
		// mkdirs also creates missing parent folders; a folder that already exists is left as it
		// is.
		File dirFile = new File(mImgDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}
	
	public interface OnCompleteListener {
		public void onSuccess(ImageItem mImageItem);
	}
	
}
