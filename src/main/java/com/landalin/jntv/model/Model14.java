/*
 * Runs a filtered, ordered and paged query through JNTV.queryCommon off the UI thread and hands
 * the result to a ModelCallback. Every query input comes from the constructor, and the execute()
 * arguments are ignored. A null response or an "ErrorCode" other than "0" goes to onFail with a
 * toast. On success the callback gets the array under objName inside "ResponseObject", which is
 * null if that key is missing or not an array.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

public class Model14 extends AsyncTask<Object, Void, Object> {
	private ModelCallback mCallback;
	private String objName;
	private String column;
	private String value;
	private String orderField;
	private String orderAsc;
	private int startRow;
	private int endRow;
	public Model14(ModelCallback callback,String objName,String column,String value,String orderField,String orderAsc,int startRow,int endRow) {
		mCallback = callback;
		this.objName = objName;
		this.column = column;
		this.value = value;
		this.orderField = orderField;
		this.orderAsc = orderAsc;
		this.startRow = startRow;
		this.endRow = endRow;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return JNTV.queryCommon(objName, column, value, orderField, orderAsc, startRow, endRow);
	}

	@Override
	protected void onPostExecute(Object result) {
		if(result == null) {
			String errMsg = "服务器端错误,请稍后重试!";
			if(mCallback != null) {
				mCallback.onFail(errMsg);
				Toast.makeText(JNTVApplication.getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
			}
		} else {
			JSONObject json = (JSONObject)result;
			try {
				if("0".equals(json.getString("ErrorCode")))
					mCallback.onGetCorrectResult(json.optJSONObject("ResponseObject").optJSONArray(this.objName));
				else {
					mCallback.onFail(json.getString("ErrorString"));
					Toast.makeText(JNTVApplication.getAppContext(), json.getString("ErrorString"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A missing "ErrorCode" or "ErrorString" lands here, so neither callback method is
				// called.
				e.printStackTrace();
			}
		}
	}

}
