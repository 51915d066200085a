/*
 * Runs a primary-key lookup through JNTV.queryByPrimarykey on a background thread and delivers the
 * outcome to a ModelCallback on the UI thread. A null response is reported through onFail with a
 * toast, and the toast appears only when a callback is set. A response whose "ErrorCode" is not
 * "0" is also reported through onFail with a toast. On success the callback gets the object stored
 * under objName inside "ResponseObject".
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JNTV -> queryByPrimaryKey
 */
public class Model12 extends AsyncTask<Object, Void, Object> {
	private ModelCallback mCallback;
	private String objName;
	private String rowkey;
	public Model12(ModelCallback callback ,String objName,String rowkey) {
		mCallback = callback;
		this.objName = objName;
		this.rowkey = rowkey;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The execute() arguments are ignored; the table name and key come from the constructor.
		return JNTV.queryByPrimarykey(objName, rowkey);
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
					mCallback.onGetCorrectResult(json.optJSONObject("ResponseObject").optJSONObject(this.objName));
				else {
					mCallback.onFail(json.getString("ErrorString"));
					Toast.makeText(JNTVApplication.getAppContext(), json.getString("ErrorString"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
