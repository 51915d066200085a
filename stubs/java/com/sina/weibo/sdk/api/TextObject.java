/*
 * Stand-in for the Sina Weibo SDK's TextObject (com.sina.weibo.sdk.api), a share SDK that no
 * registry serves: the text of a post.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
