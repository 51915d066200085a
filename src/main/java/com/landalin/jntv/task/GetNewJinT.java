/*
 * Asks JNTV.getLatestTop for the newest or most popular items of one object type within a row
 * range, then sorts the ResponseObject into a map of user, album and audio arrays. The second
 * argument chooses between newest and top and is passed on unchanged as a string.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 此任务可作为 获取最新内容、获取最热内容 使用，param{0:objName,1:topOrLatest,2:startRow,3:endRow}
 * 
 */
public class GetNewJinT extends AsyncT {

	public GetNewJinT(Context context) {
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
		String objName = (String) param[0];
		String topOrLatest = (String) param[1];
		// Start and end rows must be boxed Integers, or the cast throws.
		int startRow = (Integer) param[2];
		int endRow = (Integer) param[3];

		return JNTV.getLatestTop(objName, topOrLatest, startRow, endRow);
	}

	@Override
	public void afterAll() {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		// Keys are seeded with null so callers can read each one without a containsKey check; a
		// missing array leaves its key null.
		HashMap<String, JSONArray> result = new HashMap<String, JSONArray>();
		result.put("UserTable", null);
		result.put("D_Album", null);
		result.put("D_Audio", null);

		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj != null) {
			result.put("UserTable", resObj.optJSONArray("UserTable"));
			result.put("D_Album", resObj.optJSONArray("D_Album"));
			result.put("D_Audio", resObj.optJSONArray("D_Audio"));
		}
		return result;
	}

}
