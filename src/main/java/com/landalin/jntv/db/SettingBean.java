/*
 * Holds one row of the setting table, a text ID plus four integer options, which can be read and
 * written either through the public fields or through the matching getters and setters.
 */
package com.landalin.jntv.db;

/**
 * 设置项数据封装类
 */
public class SettingBean{
	public String ID;			//设置表ID
	/**
	 * The four options are stored as integers, matching the setting table's Integer columns.
	 */
	public int onlyWiFi;		//仅在WIFI下载与播放
	public int continueListen;	//继续播放
	public int onTimeClose;		//定时关闭
	public int pushCondition;	//推送条件
	
    public String getID() {
		return ID;
	}
    public void setID(String iD) {
		ID = iD;
	}
    public int getOnlyWiFi() {
		return onlyWiFi;
	}
    public void setOnlyWiFi(int onlyWiFi) {
		this.onlyWiFi = onlyWiFi;
	}
    public int getContinueListen() {
		return continueListen;
	}
    public void setContinueListen(int continueListen) {
		this.continueListen = continueListen;
	}
    public int getOnTimeClose() {
		return onTimeClose;
	}
    public void setOnTimeClose(int onTimeClose) {
		this.onTimeClose = onTimeClose;
	}
    public int getPushCondition() {
		return pushCondition;
	}
    public void setPushCondition(int pushCondition) {
		this.pushCondition = pushCondition;
	}
	
}
