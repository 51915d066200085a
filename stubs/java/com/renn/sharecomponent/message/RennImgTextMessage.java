/*
 * Stand-in for the Renren share component's RennImgTextMessage (com.renn.sharecomponent.message), a
 * share SDK that no registry serves: a link message with title, description and thumbnail.
 */
package com.renn.sharecomponent.message;

import android.graphics.Bitmap;

public class RennImgTextMessage {
	private String mTitle;
	private String mDescription;
	private String mUrl;
	private Bitmap mThumbData;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setThumbData(Bitmap thumbData) {
		mThumbData = thumbData;
	}
}
