package com.landalin.jntv.task;

import org.json.JSONObject;

/**
 * Callback that receives a JSONObject result, with the same shape as CommonCallBack.
 */
public interface FocusCallBack {
	void onGetCorrectResult(JSONObject object);
}
