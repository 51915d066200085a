/*
 * Stand-in for the Renren SDK's RennExecutor (com.renn.rennsdk), a sign-in SDK that no registry
 * serves: only its CallBack, which the app implements for an asynchronous open-API request.
 */
package com.renn.rennsdk;

public class RennExecutor {

	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
