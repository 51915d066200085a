/*
 * Runs doRequest on a background thread, then on the UI thread accepts the JSON only when
 * ErrorCode is "0". In that case it marks success and calls parseResultJSON; otherwise it toasts
 * ErrorString.
 */
package com.landalin.jntv.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleAsyncTask extends AsyncTask<Object, Void, JSONObject> {
	private boolean mIsResultOK = false;
	private Context mContext;
	public SimpleAsyncTask(Context context) {
		mContext = context; 
	}
	public boolean isResultOK() {
		return mIsResultOK;
	}
	@Override
	protected JSONObject doInBackground(Object... params) {
		return doRequest(params);
	}
	@Override
	protected void onPostExecute(JSONObject r) {
		// A null response does nothing and leaves isResultOK false.
		if (r != null) {
			try {
				String resCode = r.getString("ErrorCode");
				if ("0".equals(resCode)) {
					mIsResultOK = true;
					parseResultJSON(r);
				} else {
					String resMessage = r.getString("ErrorString");
					toast(resMessage);
				}
				
			} catch (JSONException e) {
				// A missing ErrorCode or ErrorString ends here, with no parsing and no toast.
				e.printStackTrace();
			}
		}
	}
	
	
	private void toast(String message) {
		if (mContext != null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();;
		}
	}
	
	public abstract JSONObject doRequest(Object... params);
	public abstract Object parseResultJSON(JSONObject r);

}
