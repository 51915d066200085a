/*
 * Holds one program reservation, with fields that match the columns of the reservation table in
 * DBReservation. The two constructors fill different subsets of the fields, so which values are
 * present depends on how an object was built.
 */
package com.landalin.jntv.bean;

/**
 * 预约节目实体类
 * 
 */
public class Reservation {
	/** 自动生成的ID */
	private int id;
	/**
	 * DBReservation.isReservated matches this value together with audioId and playDate to find an
	 * existing reservation.
	 */
	private String mediaId;
	/** 广播唯一ID */
	private String audioId;
	/** 缩略图地址 */
	private String thumbnail;
	/** 节目名称 */
	private String audioName;
	/** 主播 */
	private String anchor;
	/** 开始播放的时间 */
	private String startTime;
	private String reservationTime;
	private String playDate;
	private String EndTime;
	/**
	 * Neither constructor sets this field. Only setChannelObject fills it, which is what
	 * DBReservation.find does after building each object.
	 */
	private String channelObject;

	public String getChannelObject() {
		return channelObject;
	}

	public void setChannelObject(String channelObject) {
		this.channelObject = channelObject;
	}

	/**
	 * This constructor is used when rows are read back. It leaves id at 0 and thumbnail, anchor
	 * and reservationTime null, and it is the only constructor that sets EndTime.
	 */
	public Reservation(String mediaId, String audioId, String audioName, String startTime, String endTime, String playDate) {
		this.mediaId = mediaId;
		this.audioId = audioId;
		this.audioName = audioName;
		this.startTime = startTime;
		this.playDate = playDate;
		this.EndTime = endTime;
	}

	/**
	 * Sets every field except EndTime and channelObject, which stay null until their setters run.
	 */
	public Reservation(int id, String mediaId, String audioId, String thumbnail, String audioName, String anchor, String startTime,
			String reservationTime, String playDate) {
		super();
		this.id = id;
		this.mediaId = mediaId;
		this.audioId = audioId;
		this.thumbnail = thumbnail;
		this.audioName = audioName;
		this.anchor = anchor;
		this.startTime = startTime;
		this.reservationTime = reservationTime;
		this.playDate = playDate;
	}

	public int getId() {
		return id;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		this.EndTime = endTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getReservationTime() {
		return reservationTime;
	}

	public void setReservationTime(String reservationTime) {
		this.reservationTime = reservationTime;
	}

	public String getPlayDate() {
		return playDate;
	}

	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}

}
