/*
 * Stand-in for the Sina Weibo SDK's BaseMediaObject (com.sina.weibo.sdk.api), a share SDK that no
 * registry serves: the common type of what a WeiboMessage carries.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
