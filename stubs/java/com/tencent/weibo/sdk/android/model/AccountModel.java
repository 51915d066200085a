/*
 * Stand-in for the Tencent Weibo SDK's AccountModel (com.tencent.weibo.sdk.android.model), a share
 * SDK that no registry serves: holds the access token a WeiboAPI posts with.
 */
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private final String mAccessToken;

	public AccountModel(String accessToken) {
		mAccessToken = accessToken;
	}
}
