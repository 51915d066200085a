/*
 * Requests recommended items for one object type, recommendation type and row range through
 * JNTV.getRecommands. It returns the reply's user, album and audio arrays in a map keyed by table
 * name.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取推荐内容，目前待推荐内容的对象类型有：人、专辑、单集
 */
public class GetRecommendT extends AsyncT {

	public GetRecommendT(Context context) {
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
		// Arguments are positional: object name, integer recommendation type, start row, end row;
		// the three numbers must be boxed Integers.
		int recommandType = (Integer) param[1];
		int startRow = (Integer) param[2];
		int endRow = (Integer) param[3];

		return JNTV.getRecommands(objName, recommandType, startRow, endRow);
	}

	@Override
	public void afterAll() {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		// Each key is always present; its value is null when ResponseObject or that array is
		// absent.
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
