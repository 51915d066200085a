/*
 * Asks the server to raise one field of one record by one through JNTV.increaseByOne; the response
 * is not parsed.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

/**
 * 根据不同的字段来增加一个单位
 */
public class UpdateCountT extends AsyncT {
	public UpdateCountT(Context context) {
		super(context);
	}

	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public Object parseResultJSON(JSONObject resultJSON) {
		return null;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		// Expected params: table name, record id, field name, for example ("UserTable", userId,
		// "AlbumCount") as CreateAlbumDialog sends them.
		String objName = (String) params[0];
		String objId = (String) params[1];
		String field = (String) params[2];
		return JNTV.increaseByOne(objName, objId, field);
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
	}
}
