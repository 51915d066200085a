/*
 * Stand-in for org.videolan.vlc.interfaces.IAudioPlayer (VLC-Android 0.x, not served by a
 * registry): what AudioServiceController tells its registered screens.
 */
package org.videolan.vlc.interfaces;

public interface IAudioPlayer {
	/** The playback state or the current media changed. */
	void update();

	/** The playback position moved. */
	void updateProgress();
}
