/*
 * Stand-in for the Sina Weibo SDK's ImageObject (com.sina.weibo.sdk.api), a share SDK that no
 * registry serves: the link a post opens; the picture is taken and not kept, as nothing is sent.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public String actionUrl;

	/**
	 * Ignores the picture; the Weibo SDK keeps it as image data.
	 */
	public void setImageObject(Bitmap bitmap) {
	}
}
