/*
 * Holds four lazily built Universal Image Loader display configurations, each with its own
 * drawable shown while loading and on failure. Each accessor builds its configuration on first
 * call, stores it in a static field and returns that stored instance afterwards; all four cache in
 * memory and on disk and decode to RGB_565.
 */
package uk.co.senab.photoview;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.landalin.dingdongfm.R;

public class DisplayOptions {

	/**
	 * Each field stays null until its accessor first runs, then holds the built options.
	 */
	private static DisplayImageOptions mPhotoOpts;
	private static DisplayImageOptions mImageOpts;
	private static DisplayImageOptions mBigImageOpts;
	private static DisplayImageOptions mMusicOpts;
	
	/**
	 * 相片DisplayImageOptions
	 */
	public static final DisplayImageOptions photoOpts() {
		// Build only on the first call so that later callers share one options object.
		if (mPhotoOpts == null) {
			// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but
			// drops alpha.
			mPhotoOpts = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_photo) // 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.default_photo) // 设置图片Uri为空或是错误的时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成
		}
		return mPhotoOpts;
	}
	
	/**
	 * 头像DisplayImageOptions
	 */
	public static final DisplayImageOptions imageOpts() {
		if (mImageOpts == null) {
			// Same settings as photoOpts apart from the placeholder drawable.
			mImageOpts = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_icon) // 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.default_icon) // 设置图片Uri为空或是错误的时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build(); // 构建完成
		}
		return mImageOpts;
	}
	
	/**
	 * 轮播图片DisplayImageOptions
	 */
	public static final DisplayImageOptions imageOptsBigDefault() {
		if (mBigImageOpts == null) {
			// Same settings as photoOpts, with its own placeholder drawable.
			mBigImageOpts = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_lunbo) // 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.default_lunbo) // 设置图片Uri为空或是错误的时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build(); // 构建完成
		}
		return mBigImageOpts;
	}
	
	/**
	 * 音频专辑封面图片DisplayImageOptions
	 */
	public static final DisplayImageOptions musicOpts() {
		if (mMusicOpts == null) {
			// Same settings as photoOpts, with its own placeholder drawable.
			mMusicOpts = new DisplayImageOptions.Builder()
					 .showImageOnLoading(R.drawable.default_music) // 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.default_music) // 设置图片Uri为空或是错误的时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build(); // 构建完成
		}
		return mMusicOpts;
	}
	
}
