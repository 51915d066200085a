/*
 * Prepares images for sharing: it converts a Bitmap to JPEG bytes, turns a Drawable into a Bitmap
 * through FileUtil, and rescales a Bitmap to an exact size.
 */
package com.landalin.jntv.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的图片处理。
 */
public class ShareUtil {

	/**
	 * 图片转 JPEG 字节数组，recycle 为 true 时随后回收图片；bitmap 为 null 时返回 null
	 * （ShareListActivity 此时改用应用图标）。
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail. Recycling has to wait until after compress because
		// the pixels are still needed for encoding.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return FileUtil.drawableToBitmap(drawable);
	}

	/**
	 * 把图片缩放到 width x height（如微信缩略图）。
	 */
	public static Bitmap matrixCompressBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so a 300x200 image asked for 150x150 gets factors 0.5
		// and 0.75 and does not keep its aspect ratio.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
