/*
 * Stand-in for the Tencent Weibo SDK's ModelResult (com.tencent.weibo.sdk.android.model), a share SDK
 * that no registry serves: the outcome handed to an HttpCallback.
 */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final boolean mSuccess;
	private final boolean mExpires;
	private final String mErrorMessage;

	public ModelResult(boolean success, boolean expires, String errorMessage) {
		mSuccess = success;
		mExpires = expires;
		mErrorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	/** True when the access token has expired. */
	public boolean isExpires() {
		return mExpires;
	}

	public String getError_message() {
		return mErrorMessage;
	}
}
