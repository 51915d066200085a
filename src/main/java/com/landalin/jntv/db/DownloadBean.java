/*
 * Holds one mp3 download record: code, file name, media id, total and downloaded lengths, source
 * URI, local path, a status code, the time it was queued and the raw audio JSON. The string
 * constants hold the matching column names. The int status codes are kept in Status as decimal
 * strings, for example "1". A record is built either from stored values with the ten-argument
 * constructor or from server audio JSON. The JSON route starts it queued with "0" bytes
 * downloaded. The class implements Serializable with a fixed serialVersionUID.
 */
package com.landalin.jntv.db;

import com.landalin.jntv.tool.FileUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载信息记录
 * 
 */
public class DownloadBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	//数据表字段
	public static final String code = "Code";
	public final static String name = "Name";
	public static final String sumLength = "SumLength";
	public static final String downloadedLength = "DownloadedLength";
	public static final String fileURI = "FileURI";
	public static final String mediaID = "MediaID";
	public static final String filePath = "FilePath";
	public static final String status = "Status";
	/** 下载状态：暂停  */
	public static final int STATUS_PAUSE = 0;
	/** 下载状态：排队中  */
	public static final int STATUS_IN_QUEUE = 1;
	/** 下载状态：下载完成  */
	public static final int STATUS_FINISH = 2;
	/** 下载状态：即将删除  */
	public static final int STATUS_TOBE_DELETE = -1;
	/** 下载状态：下载中  */
	public static final int STATUS_DOWNLOADING = 100;
	
	//id
	private String Code;
	private String Name;
	//媒体id
	private String MediaID;
	//总长度
	private String SumLength;
	//已下载长度
	private String DownloadedLength;
	//原始地址
	private String FileURI;
	//下载地址
	private String FilePath;
	//下载状态
	private String Status;
	
	// mp3元数据
	private String audioJson;
	// 加入下载队列的时间
	private String downloadDate;

	/**
	 * 实例化
	 * 
	 * @param id
	 *            ID
	 * @param sl
	 *            文件总长
	 * @param dl
	 *            已下载字节数
	 * @param uri
	 *            下载URI
	 * @param fp
	 * 			     下载文件的保存路径
	 * @param stat
	 * 				   下载状态
	 */
	public DownloadBean(String id, String name, String sl, String dl, String uri,
			String mediaID, String fp, String stat, String downloadDate, String json) {
		// Values are stored exactly as given. Nothing is parsed or checked, so lengths and status
		// stay strings.
		this.Code = id;
		this.Name = name;
		this.SumLength = sl;
		this.DownloadedLength = dl;
		this.FileURI = uri;
		this.MediaID = mediaID;
		this.FilePath = fp;
		this.Status = stat;
		this.downloadDate = downloadDate;
		this.audioJson = json;
	}
	
	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public DownloadBean() {

	}
	
	/**
	 * 根据mp3json解析出下载所需信息
	 * @param object 服务器mp3音频json元数据
	 */
	public DownloadBean(JSONObject object) {
		super();
		// getString throws JSONException on a missing key, and the catch only logs it. If "Name"
		// is missing, for example, Code is already set, but every later field stays null.
		try {
			// 资源名称Name用作文件名字
			this.Code = object.getString("RowKey");
			this.Name = object.getString("Name");
			// "song" becomes "song.mp3", and "song.mp3" is left as is. The check is
			// case-sensitive, so "song.MP3" becomes "song.MP3.mp3".
			if(!Name.endsWith(".mp3")){
				Name += ".mp3";
			}
			// SumLength, FileURI and FilePath are not set by this constructor and stay null.
			this.DownloadedLength = "0";
			this.MediaID = object.getString("MeidaID");
			// Stores "1", the string form of STATUS_IN_QUEUE.
			this.Status = STATUS_IN_QUEUE+"";
			this.downloadDate = FileUtil.getStandTime();
			// Keeps the whole source object as text, which getAudioJson returns.
			this.audioJson= object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}


	public String getMediaID(){
		return MediaID;
	}

	public void setMediaID(String mediaID){
		MediaID = mediaID;
	}

	public String getSumLength() {
		return SumLength;
	}

	public void setSumLength(String sumLength) {
		SumLength = sumLength;
	}

	public String getDownloadedLength() {
		return DownloadedLength;
	}

	public void setDownloadedLength(String downloadedLength) {
		DownloadedLength = downloadedLength;
	}

	public String getFileURI() {
		return FileURI;
	}

	public void setFileURI(String fileURI) {
		FileURI = fileURI;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	/**
	 * downloadDate and audioJson are left out of this text.
	 */
	@Override
	public String toString() {
		return "Code:" + Code + ";Name:" + Name + ";SumLength:" + SumLength +
				";DownloadedLength:" + DownloadedLength + ";FileURI:" + FileURI +
				";MediaID:" + MediaID + ";FilePath:" + FilePath + ";Status:" + Status;
	}

	/**
	 * 获取加入下载队列时间
	 * @return
	 */
	public String getDownloadDate() {
		return downloadDate;
	}

	// 设置下载时间
	public void setDownloadDate(String downloadDate) {
		this.downloadDate = downloadDate;
	}

	/***
	 * 获取mp3元数据json
	 * @return
	 */
	public String getAudioJson() {
		return audioJson;
	}

	public void setAudioJson(String audioJson) {
		this.audioJson = audioJson;
	}
}
