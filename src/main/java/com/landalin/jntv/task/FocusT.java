/*
 * Records that a user follows an activity by sending one D_ActivityFavor row through
 * JNTV.insertOrUpdate. The caller passes the user id, the user name and the activity JSON, in that
 * order. Parsing returns null, so no reply data is handed on.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注任务
 */
public class FocusT extends AsyncT {

	public FocusT(Context context) {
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
		// Stays null when building the JSON throws, and that null is what the task returns.
		JSONObject insertOrUpdate = null;

		try {
			JSONObject r = new JSONObject();
			JSONObject r1 = new JSONObject();

			r1.put("F_CRUser", (String) param[0]);
			r1.put("F_CRUserName", (String) param[1]);
			// param[2] must be a JSONObject; optString gives an empty string when RowKey or Name
			// is absent.
			JSONObject activity = (JSONObject) param[2];
			r1.put("ActivityID", activity.optString("RowKey"));
			r1.put("ActivityName", activity.optString("Name"));

			// 后台数据库才写入
			r.put("D_ActivityFavor", r1);
			insertOrUpdate = JNTV.insertOrUpdate(r);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return insertOrUpdate;
	}

	@Override
	public void afterAll() {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj != null) {
			resObj.optJSONObject("D_ActivityFavor");
		}
		return null;
	}

}
