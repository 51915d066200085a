/*
 * Stand-in for the Tencent QQ connect SDK's QQToken (com.tencent.connect.auth), a sign-in SDK that
 * no registry serves: the access token, open id and expiry it is given.
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
	private String mAccessToken;
	private String mOpenId;
	/** Expiry in epoch milliseconds; 0 when none was given. */
	private long mExpireTime;

	public QQToken(String appId) {
	}

	/** expiresIn is in seconds from now. */
	public void setAccessToken(String token, String expiresIn) {
		mAccessToken = token;
		try {
			mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		} catch (NumberFormatException e) {
			mExpireTime = 0;
		}
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/** Token and open id present and the token not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
				&& System.currentTimeMillis() < mExpireTime;
	}
}
