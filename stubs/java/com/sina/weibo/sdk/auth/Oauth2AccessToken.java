/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk.auth), a sign-in SDK that
 * no registry serves. It only reads what a bundle holds ("uid", "access_token", "expires_in" in
 * seconds) and never makes a token up: an empty bundle gives a token that is not a valid session.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private final String mUid;
	private final String mToken;
	/** Expiry in epoch milliseconds; 0 when the bundle gave none. */
	private final long mExpiresTime;

	private Oauth2AccessToken(String uid, String token, long expiresTime) {
		mUid = uid;
		mToken = token;
		mExpiresTime = expiresTime;
	}

	/** Null for a null bundle. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		String uid = bundle.getString("uid", "");
		String token = bundle.getString("access_token", "");
		long expiresTime = 0;
		String expiresIn = bundle.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			try {
				expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
		return new Oauth2AccessToken(uid, token, expiresTime);
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}

	/** A non-empty token that has not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}
}
