/*
 * Stand-in for the Sina Weibo SDK's UsersAPI (com.sina.weibo.sdk.openapi), a sign-in SDK that no
 * registry serves. The Weibo open API cannot be reached from here, so every request ends with a
 * WeiboException through the listener; no user data is made up.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		// Always fails; the Weibo SDK sends a network request.
		listener.onWeiboException(new WeiboException("Weibo open API not available: users/show uid=" + uid));
	}
}
