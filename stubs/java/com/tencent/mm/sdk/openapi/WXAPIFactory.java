/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi, libammsdk), a share
 * SDK that no registry serves. No WeChat client is installed here: registering fails, the supported
 * API level is 0 and no request is delivered.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// Always reports no client, unlike WeChat's SDK, which checks the device.
		return new NoClientWXAPI();
	}

	private static class NoClientWXAPI implements IWXAPI {
		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}
	}
}
