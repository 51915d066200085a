/*
 * Stand-in for org.videolan.vlc.Util (VLC-Android 0.x, not served by a registry); only
 * millisToString is called, and the project's own TimeUtils already formats a time.
 */
package org.videolan.vlc;

import com.sylatia.li.audiomix.TimeUtils;

public class Util {

	/** mm:ss, or h:mm:ss from an hour on. */
	public static String millisToString(long millis) {
		return TimeUtils.formatTime(millis);
	}
}
