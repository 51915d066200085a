/*
 * Stand-in for the Tencent Weibo SDK's Util (com.tencent.weibo.sdk.android.api.util), a share SDK
 * that no registry serves: reads a value the authorization kept in the SharedPreferences file
 * "tencent_weibo" ("" when there is none).
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {
	private static final String PREFS = "tencent_weibo";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
