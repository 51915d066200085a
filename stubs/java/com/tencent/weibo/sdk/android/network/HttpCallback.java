/*
 * Stand-in for the Tencent Weibo SDK's HttpCallback (com.tencent.weibo.sdk.android.network), a share
 * SDK that no registry serves: receives a ModelResult when a post ends.
 */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
