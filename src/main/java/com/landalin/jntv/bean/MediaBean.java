/*
 * Holds one audio item: an int code, a listener count, and text for name, fm, stream URL, type,
 * tag, icon, current program and media ID. The constructor's arguments after code come in the same
 * order as the D_Media columns created in DBOpenHelper. Seven fields are public and also have
 * getters and setters, so direct access and the accessors read and change the same value.
 */
package com.landalin.jntv.bean;

/**
 * 音频实体类
 */

public class MediaBean {
	public int code;
	public String name;
	public String fm;
	public String mediaUrl;
	public String mediaType;
	public int numberofListener;

	private String mediaTag;

	public String getMediaTag() {
		return mediaTag;
	}

	public void setMediaTag(String mediaTag) {
		this.mediaTag = mediaTag;
	}

	/** 音频ID */
	private String mediaID;

	public String getMediaID() {
		return mediaID;
	}

	public void setMediaID(String mediaID) {
		this.mediaID = mediaID;
	}

	/** 当前播放音频 */
	private String currentProgram;

	public String getCurrentProgram() {
		return currentProgram;
	}

	public void setCurrentProgram(String currentProgram) {
		this.currentProgram = currentProgram;
	}

	public String getFm() {
		return fm;
	}

	public void setFm(String fm) {
		this.fm = fm;
	}

	/**
	 * 节目logo
	 */
	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * There is no no-argument constructor, so every instance is built here. The mediatTag argument
	 * fills mediaTag and mediaId fills mediaID, and no argument is checked for null.
	 */
	public MediaBean(int code, String name, String fm, String mediaUrl, String mediaType, int numberofListener, String mediatTag, String icon,
			String currentProgram, String mediaId) {
		super();
		this.code = code;
		this.name = name;
		this.fm = fm;
		this.mediaUrl = mediaUrl;
		this.mediaType = mediaType;
		this.numberofListener = numberofListener;

		this.mediaTag = mediatTag;
		this.icon = icon;
		this.currentProgram = currentProgram;
		this.mediaID = mediaId;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public int getNumberofListener() {
		return numberofListener;
	}

	public void setNumberofListener(int numberofListener) {
		this.numberofListener = numberofListener;
	}

}
