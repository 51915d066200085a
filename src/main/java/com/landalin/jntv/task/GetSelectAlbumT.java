/*
 * Runs a generic single-column query through JNTV.queryCommon and passes the D_Album array from
 * the reply to an optional callback.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

public class GetSelectAlbumT extends AsyncT {
	/**
	 * Optional listener; when it is not set, the parsed array goes nowhere.
	 */
	private  CommonCallBackObject callbackArray;

	public void setCallback(CommonCallBackObject callback) {
		this.callbackArray = callback;
	}

	public GetSelectAlbumT(Context context) {
		super(context);
	}

	@Override
	public void handleParsedResult(Object r) {
		if (callbackArray != null) {
			callbackArray.onGetCorrectResult(r);
		}
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public JSONObject doRequest(Object... param) {
		// Seven positional arguments: object name, column, value, order-by column, ascending flag
		// as a string, then start and end rows as Integers.
		String objName = (String) param[0];
		String column = (String) param[1];
		String value = (String) param[2];
		String orderby = (String) param[3];
		String isasc = (String) param[4];
		int startRow = (Integer) param[5];
		int endRow = (Integer) param[6];

		return JNTV.queryCommon(objName, column, value, orderby, isasc, startRow, endRow);
	}

	@Override
	public void afterAll() {

	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		// Null when the reply has no ResponseObject or no D_Album array.
		return resObj != null ? resObj.optJSONArray("D_Album") : null;
	}

}
