/*
 * Stand-in for the Tencent QQ connect SDK's UserInfo (com.tencent.connect), a sign-in SDK that no
 * registry serves. The QQ open API cannot be reached from here, so the request ends with an error
 * through the listener; no user data is made up.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(IUiListener listener) {
		// Always fails; the QQ SDK requests it online.
		listener.onError(new UiError("QQ open API not available: get_user_info"));
	}
}
