/*
 * Holds one picture's file path and bitmap; only the path can be read back here.
 */
package com.king.photo.util;

import android.graphics.Bitmap;

/**
 * 一张待发布的图片：文件路径与（压缩后的）图片。
 */
public class ImageItem {

	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
