/*
 * Requests a user's favourite or published items through JNTV.getFavorOrPublish and regroups the
 * UserTable, D_Album and D_Audio arrays of the response into a map keyed by table name.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *根据类型查询收藏的广播或者发布的专辑
 */
public class QueryUserSavePublishTask extends AsyncT {

	public QueryUserSavePublishTask(Context context) {
		super(context);
	}

	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public Object parseResultJSON(JSONObject resultJSON) {
		HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();
		JSONObject resObj = resultJSON.optJSONObject("ResponseObject");
		if (resObj != null) {
			String[] keys = { "UserTable", "D_Album", "D_Audio" };
			for (String key : keys) {
				JSONArray resArray = resObj.optJSONArray(key);
				// Only non-empty arrays are kept, so a missing key means no rows; without a
				// ResponseObject the map is empty but never null.
				if (resArray != null && resArray.length() > 0) {
					map.put(key, resArray);
				}
			}
		}
		return map;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		String objName = (String) params[0];
		String userId = (String) params[1];
		String favorOrPublish = (String) params[2];
		// start and record must be passed as Integer objects; the casts unbox them and throw on
		// any other type.
		int start = (int) params[3];
		int record = (int) params[4];

		return JNTV.getFavorOrPublish(objName, userId, favorOrPublish, start,
				record);
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
	}
}
