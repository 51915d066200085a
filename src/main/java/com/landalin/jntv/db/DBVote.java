/*
 * Records which feed items a user has liked, in the D_VOTE table, and answers whether a given like
 * exists. addVote copies a fixed set of keys from a server JSON object into a row and tags it with
 * the user id. queryVote looks for a row whose RowKey and UserId both match. The DBOpenHelper is
 * created on first use and then reused. Each call opens a writable database and closes it before
 * returning.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

/**
 * 动态点赞表
 *
 */
public class DBVote {
	
	private Context mContext;
	public static final String TABLE_NAME = "D_VOTE";
	public DBVote(Context context) {
		mContext = context;
	}
	// 建表语句
	public static final String CREATE_TABLE_SQL = "CREATE TABLE "
			+ TABLE_NAME
			+ "(RowKey Text , UserId TEXT, ActivityUserID TEXT, ActivityUserName TEXT, ActivityUserIcon TEXT, ActivityUserBrief TEXT, "
			+ "ActivityID TEXT, ActivityName TEXT, ActivityIcon TEXT, F_CRDATE TEXT, "
			+ "AudioID TEXT, AudioName TEXT, AudioIcon TEXT, AudioGuid TEXT)";
	
	// RowKey Text , UserId TEXT
	public static final String RowKey = "RowKey";
	private static final String UserId = "UserId";
	// ActivityUserID TEXT, ActivityUserName TEXT, ActivityUserIcon TEXT, ActivityUserBrief TEXT
	public static final String ActivityUserID = "ActivityUserID";
	private static final String ActivityUserName = "ActivityUserName";
	private static final String ActivityUserIcon = "ActivityUserIcon";
	private static final String ActivityUserBrief = "ActivityUserBrief";
	// ActivityID TEXT, ActivityName TEXT, ActivityIcon TEXT, F_CRDATE TEXT,
	private static final String ActivityID = "ActivityID";
	private static final String ActivityName = "ActivityName";
	private static final String ActivityIcon = "ActivityIcon";
	private static final String F_CRDATE = "F_CRDATE";
	// AudioID TEXT, AudioName TEXT, AudioIcon TEXT, AudioGuid TEXT)
	private static final String AudioID = "AudioID";
	private static final String AudioName = "AudioName";
	private static final String AudioIcon = "AudioIcon";
	private static final String AudioGuid = "AudioGuid";
	
	/**
	 * Built from mContext on the first addVote or queryVote call.
	 */
	private DBOpenHelper mDBHelper;
	
	public long addVote(JSONObject object, String userID){
		// Each name is both the JSON key read and the column written. UserId is not in this list
		// because it comes from the userID argument.
		String[] key = new String[] {
				RowKey,	ActivityUserID, ActivityUserName, ActivityUserIcon, ActivityUserBrief, ActivityID,
				ActivityName, ActivityIcon, F_CRDATE, AudioID, AudioName, AudioIcon, AudioGuid };
		ContentValues values = new ContentValues();
		for (String string : key) {
			// A key missing from the JSON is stored as an empty string, not null.
			values.put(string, object.optString(string, ""));
		}
		values.put(UserId, userID);
		if(mDBHelper==null)
			mDBHelper = new DBOpenHelper(mContext);
		SQLiteDatabase database = mDBHelper.getWritableDatabase();
		// The table as declared has no primary key or unique column, so replace finds no
		// conflicting row and adds a new row on every call. It returns the new row id, or -1 on
		// failure.
		long data = database.replace(TABLE_NAME, null, values);
		
		database.close();
		return data;
	}
	
	/**
	 * 查询
	 * @param object
	 * @param userID
	 * @return
	 */
	public boolean queryVote(JSONObject object, String userID){
		// A null object returns false without opening the database.
		boolean data = false;
		if (object != null) {
			// optString gives "" when RowKey is absent, so such an object only matches rows stored
			// with an empty RowKey.
			String rowkey = object.optString(RowKey);
			if (mDBHelper == null)
				mDBHelper = new DBOpenHelper(mContext);
			SQLiteDatabase database = mDBHelper.getWritableDatabase(); 
			Cursor cursor = null;
			try {
				cursor = database.query(TABLE_NAME, null, RowKey + "=? and "
						+ UserId + " =?", new String[] { rowkey, userID }, null,
						null, null);
				// One matching row is enough for true. Duplicate rows from repeated addVote calls
				// make no difference.
				if (cursor != null && cursor.moveToNext()) {
					data = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor != null)
					cursor.close();
				database.close();
			}
		}
		return data;
	}
	
}
