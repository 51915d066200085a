/*
 * Stand-in for org.videolan.vlc.VLCCallbackTask (VLC-Android 0.x, not served by a registry):
 * callers subclass it, put their work in run() and execute() it off the main thread.
 */
package org.videolan.vlc;

import android.content.Context;
import android.os.AsyncTask;

public abstract class VLCCallbackTask extends AsyncTask<Void, Void, Void> {

	public VLCCallbackTask(Context context) {
	}

	/** The work, run on the task's background thread. */
	public abstract void run();

	@Override
	protected Void doInBackground(Void... params) {
		run();
		return null;
	}
}
