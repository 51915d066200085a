/*
 * Callback reporting playback state as one of the two integer constants.
 */
package com.sylatia.li.audiomix;

public interface OnPlayStateChangedListener {

    static final int PLAYSTATE_PLAYING = 1;
    static final int PLAYSTATE_STOP    = 2;

    void onPlayStateChanged(int state);
}
