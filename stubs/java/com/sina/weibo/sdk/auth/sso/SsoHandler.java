/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso), a sign-in SDK that no
 * registry serves. There is no Weibo client and no web sign-in here, so every authorization ends
 * cancelled through the listener the app passes; no token is ever made.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		// Cancels at once, unlike the Weibo SDK, which starts a sign-in.
		listener.onCancel();
	}

	/** No authorization screen was ever started, so there is no result to pass on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
