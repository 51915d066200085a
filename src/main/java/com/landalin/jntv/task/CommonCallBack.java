package com.landalin.jntv.task;

import org.json.JSONObject;

/**
 * Callback that receives a JSONObject result; DeleteByPrimaryKey uses it to pass along the
 * ResponseObject.
 */
public interface CommonCallBack {
	void onGetCorrectResult(JSONObject obj);
}
