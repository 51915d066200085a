/*
 * Fetches one random object of the named type through JNTV.getRandom. It returns the first row
 * found in the reply, tagged with the name of the table it came from.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRandomT extends AsyncT {

	public GetRandomT(Context context) {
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

		return JNTV.getRandom(objName);
	}

	@Override
	public void afterAll() {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject randomObj = null;
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj != null) {
			// Tables are tried in this order and the first non-empty one wins; e.g. when UserTable
			// is empty and D_Album has rows, D_Album's first row is returned with ObjectName set
			// to "D_Album".
			String[] strings = { "UserTable", "D_Album",
					"D_Audio" };
			for (String string : strings) {
				JSONArray temp = resObj.optJSONArray(string);
				if (temp != null && temp.length() > 0) {
					randomObj = temp.optJSONObject(0);
					try {
						randomObj.put("ObjectName", string);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return randomObj;
				}
			}
		}
		// Null when ResponseObject is missing or all three arrays are absent or empty.
		return randomObj;
	}

}
