/*
 * Stand-in for the Tencent Weibo SDK's AccountModel (com.tencent.weibo.sdk.android.model), a share
 * SDK that no registry serves: it takes the access token and keeps none, as nothing is posted.
 */
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

	public AccountModel(String accessToken) {
	}
}
