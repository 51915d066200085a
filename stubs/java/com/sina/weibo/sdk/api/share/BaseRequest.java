/*
 * Stand-in for the Sina Weibo SDK's BaseRequest (com.sina.weibo.sdk.api.share), a share SDK that no
 * registry serves: the common type of the requests IWeiboShareAPI sends.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
