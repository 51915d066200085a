/*
 * Checks whether a user has already liked a subject by querying D_Comment for rows matching both
 * the user and the subject id, limited to rows 0 to 1. When a match is found, its first row goes
 * to the callback. With no match the callback is never called, so receiving nothing means no row
 * was found.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询是否点过赞
 */
public class QueryGoodT extends AsyncT {
	public CommonCallBack callback;
	public QueryGoodT(Context context) {
		super(context);
	}
	public void setCallBack(CommonCallBack callBack) {
		callback = callBack;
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
		String goodActivityID = (String) param[1];
		JSONObject json = null;
		// The filter has the form {"and":[{column,value,operation},...]}; it matches on user and
		// subject only, so a row of any comment type by this user on the subject counts as a
		// match.
		JSONObject filter = new JSONObject();
		try {
			
			JSONArray tempArray = new JSONArray();
			
			JSONObject json3 = new JSONObject();
			json3.put("column", "F_CRUser");
			json3.put("value", userID);
			json3.put("operation", "1");
			tempArray.put(json3);
			
			JSONObject json4 = new JSONObject();
			json4.put("column", "SubjectID");
			json4.put("value", goodActivityID);
			json4.put("operation", "1");
			tempArray.put(json4);
			
			filter.put("and", tempArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even when building the filter failed, using whatever conditions were added before
		// the exception.
		json = JNTV.queryCommonComplex("D_Comment", filter.toString(), "", "", 0, 1);
		return json;
	}

	@Override
	public void afterAll() {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (null != resObj) {
			JSONArray array = resObj.optJSONArray("D_Comment");
			
			// An empty or missing array leaves the callback uncalled rather than calling it with
			// null.
			if (null != array && array.length() > 0) {				
				if (callback != null) {
					callback.onGetCorrectResult(array.optJSONObject(0));
				}
			}
		}
		
		// Always null; the found row reaches the caller only through the callback.
		return null;
	}

}
