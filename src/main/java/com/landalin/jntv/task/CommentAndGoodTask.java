package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of a user's comment records through JNTV.getUserSocial and returns the D_Comment
 * array found under ResponseObject. The six params must be four Strings and then two Integers, in
 * the order read below.
 */
public class CommentAndGoodTask extends AsyncT {

	public CommentAndGoodTask(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		// Order is userId, sendType, objType, commentType, startRow, endRow. The last two must be
		// Integer objects or the cast fails.
		String userId = (String) params[0];
		String sendType = (String) params[1];
		String objType = (String) params[2];
		String commentType = (String) params[3];
		int startRow = (Integer) params[4];
		int endRow = (Integer) params[5];
		return JNTV.getUserSocial(userId, sendType, objType, commentType, startRow, endRow);
	}

	@Override
	public void handleParsedResult(Object result) {
	}

	@Override
	public Object parseResultJSON(JSONObject response) {
		JSONArray jsonArray = null;
        try {
        	// An empty array becomes null, and so does a missing D_Comment key (through the
        	// JSONException). Callers therefore get null both for no rows and for a parse failure.
        	jsonArray = response.optJSONObject("ResponseObject").getJSONArray("D_Comment");
            if (jsonArray == null || jsonArray.length() == 0) {
            	jsonArray = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return jsonArray;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
		
	}
}
