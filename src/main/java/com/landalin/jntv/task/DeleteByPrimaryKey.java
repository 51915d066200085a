package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

/**
 * Deletes the row with a given RowKey from a named table through JNTV.delete, then hands the
 * response's ResponseObject to the registered CommonCallBack.
 */
public class DeleteByPrimaryKey extends SimpleAsyncTask {
	private CommonCallBack callback;
	private String objName;

	/**
	 * Set this before execute so the callback is in place when the response is parsed.
	 */
	public void setCallBack(CommonCallBack callback) {
		this.callback = callback;
	}

	public DeleteByPrimaryKey(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		// params[0] is the table name and params[1] is the RowKey.
		objName = (String) params[0];
		String rowkey = (String) params[1];
		JSONObject json = JNTV.delete(objName, rowkey, false);
		return json;
	}

	@Override
	public Object parseResultJSON(JSONObject response) {
		// The callback may receive null when ResponseObject is missing, and nothing is returned
		// for later handling.
		JSONObject jsonObject = response.optJSONObject("ResponseObject");
		if (callback != null) {
			callback.onGetCorrectResult(jsonObject);
		}
		return null;
	}

}
