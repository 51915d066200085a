/*
 * Loads a user's private messages of a given type and direction over a row range through
 * JNTV.getUserMessages and returns the D_PrivateMsg array.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateLetterAtMeTask extends AsyncT {

	public PrivateLetterAtMeTask(Context context) {
		super(context);
	}

	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public JSONObject doRequest(Object... param) {
		String userID = (String) param[0];
		String type = (String) param[1];
		// isSend is passed as a string; start and end rows must be boxed Integers.
		String isSend = (String) param[2];
		int startRow = (Integer) param[3];
		int endRow = (Integer) param[4];
		
		return JNTV.getUserMessages(userID, type, isSend, startRow, endRow);
	}

	@Override
	public void afterAll() {

	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONArray array = null;
		try {
			JSONObject jsonObject = r.optJSONObject("ResponseObject");
			// getJSONArray throws when the key is missing, which lands in the catch and gives
			// null.
			array = jsonObject.getJSONArray("D_PrivateMsg");
			// An empty array is reported as null too, so callers get one "nothing found" value.
			if (array != null && array.length() != 0) {
				return array;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
