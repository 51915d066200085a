package com.landalin.jntv.task;

import android.content.Context;

import org.json.JSONObject;

/**
 * AsyncT subclass whose parser returns the D_Album array inside ResponseObject. It returns null
 * when ResponseObject is missing or has no D_Album array.
 */
public class CreateAlbumT extends AsyncT {

	public CreateAlbumT(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		return null;
	}

	@Override
	public void handleParsedResult(Object result) {
    	
	}

	@Override
	public Object parseResultJSON(JSONObject response) {
		JSONObject resObj = response.optJSONObject("ResponseObject");
		return resObj == null ? null : resObj.optJSONArray("D_Album");
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
		
	}

}
