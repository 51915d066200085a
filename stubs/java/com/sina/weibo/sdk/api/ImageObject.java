/*
 * Stand-in for the Sina Weibo SDK's ImageObject (com.sina.weibo.sdk.api), a share SDK that no
 * registry serves: the picture of a post and the link it opens.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public String actionUrl;
	private Bitmap mImage;

	public void setImageObject(Bitmap bitmap) {
		mImage = bitmap;
	}
}
