/*
 * Describes one file to upload to the network drive. It carries its identity, its parent folder,
 * its local location and its metadata. ReleaseNewsActivity sets guid, names, describe, path and
 * parentGuid. Md5Creater produces the kind of hex digest that md5 holds.
 */
package com.landalin.jntv.task;

/**
 * 上传到网盘的文件描述，交给 FileUploadTask。
 */
public class FileInfo {

	/**
	 * The GUID the file is stored under. ReleaseNewsActivity generates one with GUID.randomGUID.
	 */
	private String guid;
	/**
	 * The GUID of the folder the file goes into. ReleaseNewsActivity uses the user's root
	 * directory GUID.
	 */
	private String parentGuid;
	/** 本地文件名 */
	private String localName;
	private String displayName;
	/** 本地文件所在目录，末尾不带 "/" */
	private String path;
	private String describe;
	/**
	 * Kept as a String, not a number.
	 */
	private String length;
	/**
	 * A lowercase hex digest, 32 characters when produced by Md5Creater.
	 */
	private String md5;
	/** 分类列表 */
	private String mkey;
	/** 标签 */
	private String mValuel;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getParentGuid() {
		return parentGuid;
	}

	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMkey() {
		return mkey;
	}

	public void setMkey(String mkey) {
		this.mkey = mkey;
	}

	public String getmValuel() {
		return mValuel;
	}

	public void setmValuel(String mValuel) {
		this.mValuel = mValuel;
	}
}
