/*
 * Stand-in for the Renren SDK's RennResponse (com.renn.rennsdk), a sign-in SDK that no registry
 * serves: the JSON object an open-API request answers with.
 */
package com.renn.rennsdk;

import org.json.JSONObject;

public class RennResponse {
	private final JSONObject mResponseObject;

	public RennResponse(JSONObject responseObject) {
		mResponseObject = responseObject;
	}

	public JSONObject getResponseObject() {
		return mResponseObject;
	}
}
