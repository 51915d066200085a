package com.landalin.jntv.task;

import org.json.JSONObject;

/**
 * Receives the first matching row when a query finds a result.
 */
public interface SubscribeCallBack {
	/**
	 * 得到请求结果后的回调方法
	 * @param jsonObject 得到的正确的json对象
	 */
	public void onGetCorrectResult(JSONObject jsonObject);
}
