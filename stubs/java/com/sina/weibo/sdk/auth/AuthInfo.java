/*
 * Stand-in for the Sina Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth), a sign-in SDK that no
 * registry serves: it takes the app key, redirect URL and scope and keeps none, as nothing signs in.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
