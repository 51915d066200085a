/*
 * Fetches featured content as recommendation type 1 within a row range. It returns the user, album
 * and audio arrays of the reply keyed by table name.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精选内容，按推荐类型1查询
 * 
 */
public class GetYouxuanT extends AsyncT {

	public GetYouxuanT(Context context) {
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
		// All five arguments are cast, so params 1 and 4 must be strings or null and params 2 and
		// 3 boxed Integers, or the cast throws.
		String objName = (String) param[0];
		String recommandType = (String) param[1];
		int startRow = (Integer) param[2];
		int endRow = (Integer) param[3];
		String topOrLatest = (String) param[4];

		// The type sent is fixed at 1; only the object name and the row range come from the
		// arguments.
		return JNTV.getRecommands(objName, 1, startRow, endRow);
	}

	@Override
	public void afterAll() {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		// Every key is present, and a key is null when its array is missing from the reply.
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
