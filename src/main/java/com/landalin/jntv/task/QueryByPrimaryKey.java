/*
 * Loads one record from a named table by its row key through JNTV.queryByPrimarykey. It returns
 * that record and also passes it to an optional callback.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

/**
 * 根据主键查询指定表的记录
 * 
 */
public class QueryByPrimaryKey extends SimpleAsyncTask {
	private  CommonCallBack callback;
	/**
	 * Set in doRequest so parsing can read the reply under the same table name; doRequest must run
	 * before parseResultJSON.
	 */
	private String objName;

	public void setCallBack(CommonCallBack callback) {
		this.callback = callback;
	}

	public QueryByPrimaryKey(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... param) {
		objName = (String) param[0];
		String rowKey = (String) param[1];
		return JNTV.queryByPrimarykey(objName, rowKey);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject res = r.optJSONObject("ResponseObject");
		JSONObject jsonObject = res.optJSONObject(objName);
		if (callback != null) {
			callback.onGetCorrectResult(jsonObject);
		}
		return jsonObject;
	}
}
