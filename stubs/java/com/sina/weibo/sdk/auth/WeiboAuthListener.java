/*
 * Stand-in for the Sina Weibo SDK's WeiboAuthListener (com.sina.weibo.sdk.auth), a sign-in SDK
 * that no registry serves: the callbacks the app implements for an authorization.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
