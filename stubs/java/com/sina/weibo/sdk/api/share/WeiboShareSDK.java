/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share), a share SDK that
 * no registry serves. No Weibo client is installed here: registering fails, the supported API level
 * is -1, a plain request is not delivered and a request with an auth listener ends with a
 * WeiboException through that listener.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		// Always reports no Weibo client, whatever is installed; the Weibo SDK checks the device.
		return new NoClientShareAPI();
	}

	private static class NoClientShareAPI implements IWeiboShareAPI {
		@Override
		public boolean isWeiboAppInstalled() {
			return false;
		}

		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return -1;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
				WeiboAuthListener listener) {
			listener.onWeiboException(new WeiboException("Weibo client not installed"));
			return false;
		}
	}
}
