/*
 * Fetches content for a user and a set of categories over a row range through JNTV.getByCategory.
 * The ResponseObject is then split into the user, album and audio arrays in a map keyed by table
 * name.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据分类查询内容
 * 
 */
public class GetCategoryContentsT extends AsyncT {

	/**
	 * Start of the requested row range, kept from the last doRequest call so it is still available
	 * after the request.
	 */
	protected int startRow = 0;

	public GetCategoryContentsT(Context context) {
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
		String categories = (String) param[1];
		// param[2] and param[3] must be boxed Integers; any other type throws ClassCastException.
		startRow = (Integer)param[2];
		int stopRow = (Integer) param[3];
		return JNTV.getByCategory(userID, categories, startRow,
				stopRow);
	}

	@Override
	public void afterAll() {

	}

	@Override
	public Object parseResultJSON(JSONObject r) {

		// All three keys are put first so the map always holds them; a key stays null when the
		// reply lacks ResponseObject or that array.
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
