/*
 * Stand-in for the Tencent Weibo SDK's WeiboAPI (com.tencent.weibo.sdk.android.api), a share SDK that
 * no registry serves. The Tencent Weibo service cannot be reached from here, so every post ends with
 * a failed (not expired) ModelResult through the callback; nothing is posted.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	private static final String UNAVAILABLE = "腾讯微博服务不可用";

	private final AccountModel mAccount;

	public WeiboAPI(AccountModel account) {
		mAccount = account;
	}

	/** Posts text with a picture URL and a music track. */
	public void reAddWeibo(Context context, String content, String picUrl, String videoUrl, String musicUrl,
			String musicTitle, String musicAuthor, HttpCallback callback, Class<?> targetClass, int resultType) {
		// Always fails without posting; the Tencent Weibo SDK sends an HTTP request.
		callback.onResult(new ModelResult(false, false, UNAVAILABLE));
	}

	/** Posts text with a picture. */
	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncFlag, int compatibleFlag, HttpCallback callback, Class<?> targetClass, int resultType) {
		callback.onResult(new ModelResult(false, false, UNAVAILABLE));
	}
}
