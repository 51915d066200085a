/*
 * Stand-in for the Sina Weibo SDK's WeiboMessage (com.sina.weibo.sdk.api), a share SDK that no
 * registry serves: a single-object message for older Weibo clients.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
