/*
 * Stand-in for the Renren SDK's RennClient (com.renn.rennsdk), a sign-in SDK that no registry
 * serves. There is no Renren client and no web sign-in here: login ends cancelled through the login
 * listener, nobody is ever signed in (getUid is null) and no token is ever made up.
 */
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

public class RennClient {
	private static RennClient sInstance;

	private final RennService mService = new RennService();
	private LoginListener mLoginListener;

	private RennClient() {
	}

	public static synchronized RennClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RennClient();
		}
		return sInstance;
	}

	public void init(String appId, String apiKey, String secretKey) {
	}

	public void setScope(String scope) {
	}

	public void setTokenType(String tokenType) {
	}

	public void setLoginListener(LoginListener listener) {
		mLoginListener = listener;
	}

	public void login(Activity activity) {
		if (mLoginListener != null) {
			// Always cancels; the Renren SDK opens a sign-in.
			mLoginListener.onLoginCanceled();
		}
	}

	/** The signed-in user's id; null, as nobody signs in. */
	public Long getUid() {
		return null;
	}

	public RennService getRennService() {
		return mService;
	}

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}
}
