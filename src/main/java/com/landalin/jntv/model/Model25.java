/*
 * Sends a user id and a candidate nickname to JNTV.isNicknameRepeat on a background thread and
 * reports back through a ModelCallback. Success passes the whole response JSON to
 * onGetCorrectResult, so the caller reads the answer from it. A null response or an "ErrorCode"
 * other than "0" calls onFail and shows a toast.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户昵称是否重复
 */
public class Model25 extends AsyncTask<Object, Void, Object> {
	private ModelCallback mCallback;

	private String userId;
	private String nickname;

	public Model25(ModelCallback callback, String userId, String nickname) {
		mCallback = callback;
		this.userId = userId;
		this.nickname = nickname;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The execute() arguments are ignored; both values come from the constructor.
		return JNTV.isNicknameRepeat(userId, nickname);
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
					mCallback.onGetCorrectResult(json);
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
