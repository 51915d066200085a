/*
 * Keeps a local D_Media table of media entries and reads them back as MediaBean objects. Rows come
 * in three ways: initData seeds them from a pipe-separated asset file into a database handle the
 * caller supplies; fromJSON turns a server object into ContentValues for add; and add(MediaBean)
 * copies a bean's fields. The query methods rebuild beans by looking up columns by name, so the
 * column order in CREATE_TABLE_SQL does not matter to them. Every method except initData and
 * fromJSON gets the database through getDatabase and closes it before returning.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.landalin.jntv.bean.MediaBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 基本媒体数据库管理（用于保存回看所需的固定媒体属性）
 */
public class MediaDBManager {

	/**
	 * Used both to open the asset file and to build the DBOpenHelper.
	 */
	private Context mContext;
	public MediaDBManager(Context context) {
		mContext = context;
	}

	/**
	 * 媒体表名
	 */
	public static final String TABLE_NAME = "D_Media";

	/* 媒体表字段 */
	public static final String ID = "RowKey";
	public static final String NAME = "Name";
	public static final String FM = "MediaFM";
	public static final String MEDIAURL = "MediaUrl";
	public static final String MEDIATYPE = "MediaType"; /* 媒体类型：1频道，2f频道 */
	public static final String NUMBEROFLISTENER = "NumberOfListener";
	
	/* 自定义字段 */
	private static final String ICON = "Icon";/* 媒体图标:物理地址 */
	private static final String MEDIATAG = "MediaTag";/* 媒体渠道 */
	private static final String CURRENTPROGRAM = "CurrentProgram";/* 媒体渠道的当前节目 */
	private static final String MEDIAID = "MediaID";/* 媒体ID */
	
	/**
	 * 媒体表建表语句
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ "(RowKey INTEGER PRIMARY KEY AUTOINCREMENT," + "Name TEXT,"+ "MediaFM TEXT," + "MediaUrl TEXT,"+ "MediaType TEXT,"
			+ "NumberOfListener INTEGER,"+ "MediaTag TEXT," + "Icon TEXT,"+ "CurrentProgram TEXT," + "MediaID TEXT" 
			+ ")";

	/**
	 * Created on the first getDatabase call and reused after that.
	 */
	private DBOpenHelper mDBHelper; // 数据库打开工具类

	/**
	 * 从写操作时获取Database对象
	 * @return Database
	 */
	private SQLiteDatabase getDatabase() {
		// Reads also go through this writable handle.
		if (mDBHelper == null)
			mDBHelper = new DBOpenHelper(mContext);
		return mDBHelper.getWritableDatabase();
	}
	
	/**
	 * 创建默认数据表
	 * @param db
	 */
	public void initData(SQLiteDatabase db) {
		// Writes through the db argument rather than getDatabase, and never closes it. The caller
		// keeps ownership of that handle.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(mContext.getAssets().open("rawMediaData")));
			StringBuilder builder = null;
			String str = null;
			String[] s = null;
			int i=0;
			while (true) {
				str = reader.readLine();
				// Reading stops at end of file or at the first empty line. Any lines after a blank
				// line are ignored.
				if(TextUtils.isEmpty(str)){
					break;
				}
				// "a|b|c|d|e|f" gives six fields for Name, MediaFM, MediaUrl, MediaType,
				// NumberOfListener and MediaTag. Extra fields are ignored. split drops trailing
				// empty fields, so "a|b|c|d|e|" has only five fields and is skipped.
				s = str.split("\\|");
				if(null==s||s.length<6) 
					continue;
				builder = new StringBuilder();
				builder.append("insert into ").append(TABLE_NAME).append(" (").append(ID).append(",")
						.append(NAME).append(",").append(FM).append(",").append(MEDIAURL).append(",")
						.append(MEDIATYPE).append(",").append(NUMBEROFLISTENER).append(",")
						.append(MEDIATAG).append(") VALUES( ");
				// RowKey values start at 0 and count up in file order. The column list names
				// only the first seven of the ten columns. Field text is quoted without
				// escaping, so a field that contains an apostrophe breaks the statement.
				builder.append("'").append(i++).append("',");
				builder.append("'").append(s[0]).append("',");
				builder.append("'").append(s[1]).append("',");
				builder.append("'").append(s[2]).append("',");
				builder.append("'").append(s[3]).append("',");
				builder.append("'").append(s[4]).append("',");
				builder.append("'").append(s[5]).append("'");
				builder.append(")");
				db.execSQL(builder.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从服务器json对象获取ContentValues对象
	 * @param o
	 * @return ContentValues
	 */
	public static ContentValues fromJSON(JSONObject o) {
		// Every one of the ten columns gets a value. Absent keys become "", and numeric fields are
		// passed as strings for SQLite to convert by column type.
		ContentValues contentValues = new ContentValues();
		String[] key1 = new String[] { ID, NAME, FM, MEDIAURL, MEDIATYPE, NUMBEROFLISTENER, 
				MEDIATAG, ICON, CURRENTPROGRAM, MEDIAID };
		for (String key : key1) {
			contentValues.put(key, o.optString(key));
		}
		return contentValues;
	}
	
	/**
	 * 创建媒体记录
	 * @param cv 媒体表属性数据
	 * @return
	 */
	public long add(ContentValues cv) {
		long data;
		SQLiteDatabase database = getDatabase();
		// insert returns the new row id, or -1 on failure, for example when the RowKey already
		// exists under the primary key.
		data = database.insert(TABLE_NAME, null, cv);
		database.close();
		return data;
	}
	
	/**
	 * 创建媒体记录
	 * @param mediaBean
	 * @return
	 */
	public long add(MediaBean mediaBean){
		ContentValues values = new ContentValues();
		// The bean's code becomes RowKey. CurrentProgram is not set here and stays null in the new
		// row.
		values.put(ID, mediaBean.getCode());
		values.put(NAME, mediaBean.getName());
		values.put(FM, mediaBean.getFm());
		values.put(MEDIAURL, mediaBean.getMediaUrl());
		values.put(NUMBEROFLISTENER, mediaBean.getNumberofListener());
		values.put(MEDIATYPE, mediaBean.getMediaType());
		values.put(ICON, mediaBean.getIcon());
		values.put(MEDIAID, mediaBean.getMediaID());
		values.put(MEDIATAG, mediaBean.getMediaTag());
		return add(values);
	}
	
	/**
	 * 查询本地所有媒体列表
	 * @return list
	 */
	public List<MediaBean> query() {
		List<MediaBean> list = new ArrayList<MediaBean>();
		SQLiteDatabase database = getDatabase();
		// No ORDER BY is given, so the list follows whatever order SQLite returns.
		Cursor c = database.query(TABLE_NAME, null, null, null, null, null, null);
		// An empty table gives an empty list.
		if (c!=null&&c.getCount()>0&&c.moveToFirst()) {
			do {
				// RowKey and NumberOfListener are read as ints, and every other column as a
				// string.
				list.add(new MediaBean(c.getInt(c.getColumnIndex(MediaDBManager.ID)),
						c.getString(c.getColumnIndex(MediaDBManager.NAME)), 
						c.getString(c.getColumnIndex(MediaDBManager.FM)), 
						c.getString(c.getColumnIndex(MediaDBManager.MEDIAURL)), 
						c.getString(c.getColumnIndex(MediaDBManager.MEDIATYPE)), 
						c.getInt(c.getColumnIndex(MediaDBManager.NUMBEROFLISTENER)),
						c.getString(c.getColumnIndex(MediaDBManager.MEDIATAG)), 
						c.getString(c.getColumnIndex(MediaDBManager.ICON)), 
						c.getString(c.getColumnIndex(MediaDBManager.CURRENTPROGRAM)), 
						c.getString(c.getColumnIndex(MediaDBManager.MEDIAID))));
			} while (c.moveToNext());
		}
		c.close();
		database.close();
		return list;
	}
	
	/**
	 * 根据媒体ID查询媒体信息
	 * @param id
	 * @return
	 */
	public MediaBean queryById(String id){
		MediaBean bean= null;
		SQLiteDatabase database = getDatabase();
		// Matches on the MediaID column, not RowKey. Only the first matching row is used, and null
		// is returned when none matches.
		Cursor c = database.query(TABLE_NAME, null, MEDIAID + "=?", new String[]{id}, null, null, null);
		if (c!=null&&c.getCount()>0&&c.moveToFirst()) {
			bean = new MediaBean(
					c.getInt(c.getColumnIndex(MediaDBManager.ID)),
					c.getString(c.getColumnIndex(MediaDBManager.NAME)), 
					c.getString(c.getColumnIndex(MediaDBManager.FM)), 
					c.getString(c.getColumnIndex(MediaDBManager.MEDIAURL)), 
					c.getString(c.getColumnIndex(MediaDBManager.MEDIATYPE)), 
					c.getInt(c.getColumnIndex(MediaDBManager.NUMBEROFLISTENER)), 
					c.getString(c.getColumnIndex(MediaDBManager.MEDIATAG)), 
					c.getString(c.getColumnIndex(MediaDBManager.ICON)), 
					c.getString(c.getColumnIndex(MediaDBManager.CURRENTPROGRAM)), 
					c.getString(c.getColumnIndex(MediaDBManager.MEDIAID)));
		}
		c.close();
		database.close();
		return bean;
	}
	
	/**
	 * 根据媒体URL查询媒体信息
	 * @param url
	 * @return
	 */
	public MediaBean queryByURL(String url){
		MediaBean bean= null;
		SQLiteDatabase database = getDatabase();
		// Needs an exact match on MediaUrl. Only the first matching row is used, and null is
		// returned when none matches.
		Cursor c = database.query(TABLE_NAME, null, MEDIAURL + "=?", new String[]{url}, null, null, null);
		if (c!=null&&c.getCount()>0&&c.moveToFirst()) {
			bean = new MediaBean(
					c.getInt(c.getColumnIndex(MediaDBManager.ID)),
					c.getString(c.getColumnIndex(MediaDBManager.NAME)), 
					c.getString(c.getColumnIndex(MediaDBManager.FM)), 
					c.getString(c.getColumnIndex(MediaDBManager.MEDIAURL)), 
					c.getString(c.getColumnIndex(MediaDBManager.MEDIATYPE)), 
					c.getInt(c.getColumnIndex(MediaDBManager.NUMBEROFLISTENER)), 
					c.getString(c.getColumnIndex(MediaDBManager.MEDIATAG)), 
					c.getString(c.getColumnIndex(MediaDBManager.ICON)), 
					c.getString(c.getColumnIndex(MediaDBManager.CURRENTPROGRAM)), 
					c.getString(c.getColumnIndex(MediaDBManager.MEDIAID)));
		}
		c.close();
		database.close();
		return bean;
	}
}
