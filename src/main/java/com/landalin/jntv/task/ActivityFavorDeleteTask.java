package com.landalin.jntv.task;

import android.os.AsyncTask;

import com.landalin.jntv.interfaces.JNTV;

/**
 * Deletes one D_ActivityFavor row in the background. params[0] must be that row's RowKey String,
 * and the result is not used.
 */
public class ActivityFavorDeleteTask extends AsyncTask<Object, Void, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		String rowKey = (String) params[0];
		return JNTV.delete("D_ActivityFavor", rowKey, false);
	}
	@Override
	protected void onPostExecute(Object result) {
	}

}
