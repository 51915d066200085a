/*
 * Playback control contract: play a URL, step to the next or previous item, and pause.
 */
package com.landalin.jntv.tool;

public interface AudioDemondInterface {

	public abstract void play(String url);

	public abstract void next();

	public abstract void previous();

	public abstract void pause();

}
