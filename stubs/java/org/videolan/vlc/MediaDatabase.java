/*
 * Stand-in for org.videolan.vlc.MediaDatabase (VLC-Android 0.x, not served by a registry): the
 * app only creates the shared instance at start-up and reads nothing from it.
 */
package org.videolan.vlc;

import android.content.Context;

public class MediaDatabase {

	private static MediaDatabase sInstance;

	public static synchronized MediaDatabase getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MediaDatabase();
		}
		return sInstance;
	}
}
