/*
 * Holds one play-history entry: the item's identity, its display data and where playback stopped.
 * All values are fixed at construction, and only some of them have getters.
 */
package com.landalin.jntv.bean;

/**
 * 播放记录，对应 DBPlayRecord 表中的一行。
 */
public class PlayRecord {

	private String id;
	private String icon;
	private String name;
	private String url;
	private long size;
	private String type;
	private String album;
	private String artist;
	/** 已播放到的位置，毫秒 */
	private String played;
	private String lastPlayed;

	/**
	 * The ten values are positional, and most are Strings, so swapped arguments would still
	 * compile.
	 */
	public PlayRecord(String id, String icon, String name, String url, long size, String type, String album,
			String artist, String played, String lastPlayed) {
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.url = url;
		this.size = size;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.played = played;
		this.lastPlayed = lastPlayed;
	}

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getArtist() {
		return artist;
	}

	public String getPlayed() {
		return played;
	}
}
