/*
 * Stand-in for org.videolan.vlc.gui.audio.AudioUtil (VLC-Android 0.x, not served by a registry):
 * the app only asks it to make the cover-art cache folder at start-up.
 */
package org.videolan.vlc.gui.audio;

import android.content.Context;

import java.io.File;

public class AudioUtil {

	public static void prepareCacheFolder(Context context) {
		new File(context.getCacheDir(), "art").mkdirs();
	}
}
