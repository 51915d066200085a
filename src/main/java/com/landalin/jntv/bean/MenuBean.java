/*
 * Holds one program-schedule entry: a code, program name, begin and end time strings, play date
 * and media ID, plus director and date. The six-argument constructor takes the same values as the
 * D_Program columns created in DBOpenHelper. The no-argument constructor leaves every field null
 * or zero, so its objects are filled through the setters.
 */
package com.landalin.jntv.bean;

/**
 * 音频节目单实体类
 * 
 */
public class MenuBean {
	private int code;
	private String menuName;
	private String f_BeginTime;

	private String f_EndTime;
	private String mediaId;
	private String director;
	/**
	 * Nothing in this class reads or writes date: it has no accessor, and neither constructor sets
	 * it.
	 */
	private String date;

	private String playDate;

	public String getPlayDate() {
		return playDate;
	}

	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}

	public MenuBean(int code, String menuName, String f_BeginTime,
			String f_EndTime, String playDate, String mediaId) {
		super();
		this.code = code;
		this.menuName = menuName;
		this.f_BeginTime = f_BeginTime;
		this.f_EndTime = f_EndTime;
		this.playDate = playDate;
		this.mediaId = mediaId;
	}

	public MenuBean() {
		super();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getF_BeginTime() {
		return f_BeginTime;
	}

	public void setF_BeginTime(String f_BeginTime) {
		this.f_BeginTime = f_BeginTime;
	}

	public String getF_EndTime() {
		return f_EndTime;
	}

	public void setF_EndTime(String f_EndTime) {
		this.f_EndTime = f_EndTime;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}
}
