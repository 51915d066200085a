/*
 * Stand-in for the Sina Weibo SDK's RequestListener (com.sina.weibo.sdk.net), a sign-in SDK that no
 * registry serves: the callbacks the app implements for an open-API request.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
