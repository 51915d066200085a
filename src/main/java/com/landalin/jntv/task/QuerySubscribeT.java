/*
 * Checks whether a user has a subscription record for an album by querying D_AlbumSubscribe with
 * two equality conditions, then hands the first matching row to a SubscribeCallBack. The callback
 * must be set through setCallBack before the task finishes; with no match or no callback nothing
 * is reported.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用于查询用户是否订阅了某专辑
 */
public class QuerySubscribeT extends AsyncT {
	public SubscribeCallBack callback;

	public QuerySubscribeT(Context context) {
		super(context);
	}
	
	public void setCallBack(SubscribeCallBack cb) {
		callback = cb;
	}
	
	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public Object parseResultJSON(JSONObject resultJSON) {
		JSONObject resObj = resultJSON.optJSONObject("ResponseObject");
		if (resObj != null) {
			JSONArray array = resObj.optJSONArray("D_AlbumSubscribe");
			// If no row matches, the callback is not called at all, so callers hear nothing rather
			// than getting a negative answer.
			if(array != null && array.length() > 0 && callback != null) {
				callback.onGetCorrectResult(array.optJSONObject(0));
			}
		}
		return null;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		String userId = (String) params[0];
		String albumId = (String) params[1];
		JSONObject filter = new JSONObject();
		try {
			// Builds {"and":[{column F_CRUser, value userId},{column AlbumID, value albumId}]},
			// each with operation "1", so a row must match both the user and the album.
			JSONArray andParams = new JSONArray();
			JSONObject favorUser = new JSONObject();
			favorUser.put("column", "F_CRUser");
			favorUser.put("value", userId);
			favorUser.put("operation", "1");// "1"表示"="
			andParams.put(favorUser);

			JSONObject activityObject = new JSONObject();
			activityObject.put("column", "AlbumID");
			activityObject.put("value", albumId);
			activityObject.put("operation", "1");// "1"表示"="
			andParams.put(activityObject);
			
			filter.put("and", andParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JNTV.queryCommonComplex("D_AlbumSubscribe", filter.toString(), "", "", 0, 1);
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {

	}
}
