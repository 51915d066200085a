/*
 * Holds the logged-in user and moves it between a SharedPreferences file and the login response.
 * The KEY_ constants serve both as preference keys and as JSON column names. fromJSON builds a
 * user from a server row, saveToLocal writes it, and fromLocal reads it back with "" for anything
 * absent, so fields are never null after a local read.
 */
package com.landalin.jntv.bean;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 当前登录用户。保存在 "login" 偏好文件中，键名即服务器 UserTable 的列名；
 * LoginUtils 以该文件有无内容判断是否登录。
 */
public class LoginUser {

	/**
	 * Each key is used for both the preference entry and the UserTable column, so renaming one
	 * changes both the stored format and the parsing.
	 */
	private static final String KEY_USER_ID = "UserId";
	private static final String KEY_USER_NAME = "UserName";
	private static final String KEY_PROFILE = "Profile";
	private static final String KEY_PASSWORD = "UserPwd";
	private static final String KEY_ROOT_DIR = "RootDirGuid";
	private static final String KEY_CATEGORY_LIST = "CategoryList";
	private static final String KEY_USER_TYPE = "UserType";

	private String userId = "";
	private String userName = "";
	private String userPhoto = "";
	private String password = "";
	private String rootDirGUID = "";
	private String categoryList = "";
	private String userType = "";

	/**
	 * 读取本地保存的登录用户；未登录时返回 userId 为 "" 的用户，从不返回 null。
	 */
	public static LoginUser fromLocal(SharedPreferences sp) {
		LoginUser user = new LoginUser();
		// Missing entries default to "", so every field of a locally read user is non-null.
		user.userId = sp.getString(KEY_USER_ID, "");
		user.userName = sp.getString(KEY_USER_NAME, "");
		user.userPhoto = sp.getString(KEY_PROFILE, "");
		user.password = sp.getString(KEY_PASSWORD, "");
		user.rootDirGUID = sp.getString(KEY_ROOT_DIR, "");
		user.categoryList = sp.getString(KEY_CATEGORY_LIST, "");
		user.userType = sp.getString(KEY_USER_TYPE, "");
		return user;
	}

	public static void saveToLocal(SharedPreferences sp, LoginUser user) {
		// commit writes synchronously, so a fromLocal call right after this sees the new values.
		sp.edit().putString(KEY_USER_ID, user.userId)
				.putString(KEY_USER_NAME, user.userName)
				.putString(KEY_PROFILE, user.userPhoto)
				.putString(KEY_PASSWORD, user.password)
				.putString(KEY_ROOT_DIR, user.rootDirGUID)
				.putString(KEY_CATEGORY_LIST, user.categoryList)
				.putString(KEY_USER_TYPE, user.userType).commit();
	}

	/**
	 * 由登录应答中的用户行（UserTable）和登录时输入的密码构造用户。
	 */
	public static LoginUser fromJSON(JSONObject userRow, String password) {
		LoginUser user = new LoginUser();
		// optString gives "" for missing columns. A row without UserId gives the same empty id as
		// being logged out.
		user.userId = userRow.optString(KEY_USER_ID);
		user.userName = userRow.optString(KEY_USER_NAME);
		user.userPhoto = userRow.optString(KEY_PROFILE);
		user.rootDirGUID = userRow.optString(KEY_ROOT_DIR);
		user.categoryList = userRow.optString(KEY_CATEGORY_LIST);
		user.userType = userRow.optString(KEY_USER_TYPE);
		// The password is not taken from the row. It is the value the user typed at login.
		user.password = password;
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** 头像的文件 GUID（UserTable.Profile） */
	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getPassword() {
		return password;
	}

	/** 网盘根目录 GUID，上传文件的父目录 */
	public String getRootDirGUID() {
		return rootDirGUID;
	}

	/** 逗号分隔的分类 RowKey */
	public String getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(String categoryList) {
		this.categoryList = categoryList;
	}

	/** UserType 为 "1" 的是VIP用户 */
	public boolean isVip() {
		// Only the exact string "1" counts as VIP, and a null userType is treated as not VIP.
		return "1".equals(userType);
	}
}
