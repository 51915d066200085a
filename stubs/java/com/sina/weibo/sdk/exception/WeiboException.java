/*
 * Stand-in for the Sina Weibo SDK's WeiboException (com.sina.weibo.sdk.exception), a sign-in SDK
 * that no registry serves. Unchecked, as the callers catch nothing.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
