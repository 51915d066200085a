/*
 * Persists the Sina Weibo authorization in the "weibo_token" preferences file. Only the uid and
 * access token are stored. Reading rebuilds them into a Bundle and hands it to
 * Oauth2AccessToken.parseAccessToken.
 */
package com.landalin.jntv.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 在 SharedPreferences 中保存新浪微博的授权（uid 与 access_token）。
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Overwrites any earlier authorization, and commit writes it synchronously.
		sp.edit().putString(KEY_UID, token.getUid()).putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}

	/**
	 * 读出保存的授权；没有保存过时得到 token 为空、不是有效会话的授权。
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Bundle bundle = new Bundle();
		// Unsaved values come back as "" rather than null before parsing.
		bundle.putString(KEY_UID, sp.getString(KEY_UID, ""));
		bundle.putString(KEY_ACCESS_TOKEN, sp.getString(KEY_ACCESS_TOKEN, ""));
		return Oauth2AccessToken.parseAccessToken(bundle);
	}
}
