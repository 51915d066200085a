package com.landalin.jntv.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for tasks that return JSON. doRequest runs on the background thread; onPostExecute
 * then runs on the UI thread and checks ErrorCode. A code of "0" sets the OK flag and passes the
 * parsed result to handleParsedResult; any other code shows ErrorString as a toast. afterAll runs
 * at the end whether the response was null, reported an error or threw a JSONException.
 */
public abstract class AsyncT extends AsyncTask<Object, Void, JSONObject> {
	private Context mContext;
	/**
	 * Becomes true only when ErrorCode is "0". It stays false for a null response, another code or
	 * a missing key, so read it after onPostExecute has run.
	 */
	private boolean mIsResultOK = false;
	
	public AsyncT(Context context) {
		mContext = context;
	}
	
	public boolean isResultOK(){
		return mIsResultOK;
	}
	
	public abstract JSONObject doRequest(Object... params);
	
	public abstract Object parseResultJSON(JSONObject response);
	
	public abstract void handleParsedResult(Object result);
	
	public abstract String getErrorMessage();
	
	public abstract void afterAll();
	
	@Override
	protected JSONObject doInBackground(Object... params) {
		JSONObject json = doRequest(params);
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		if(json != null){
			try {
				String resCode = json.getString("ErrorCode");
				if("0".equals(resCode)){
					mIsResultOK = true;
					Object result = parseResultJSON(json);
					handleParsedResult(result);
				}else{
					String resMessage = json.getString("ErrorString");
					toast(resMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			TextUtils.isEmpty(getErrorMessage());
		}
		afterAll();
	}
	
	/**
	 * Shows no toast when the task was built without a context.
	 */
	private void toast(String text){
		if(mContext != null){
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}
}
