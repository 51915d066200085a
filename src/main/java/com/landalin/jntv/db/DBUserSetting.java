/*
 * Stores one row of settings per user, keyed by ID, in the "setting" table, through a
 * PersonalDBOpenHelper built for the given user id. A SettingBean is turned into ContentValues for
 * writes and rebuilt from a cursor by column position for reads. The column order in
 * CREATE_TABLE_SQL must therefore match the indexes in cursor2SettingBean. replaceSetting and
 * queryUserSetting each open their own database and close it in a finally block before returning.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUserSetting {
	//表名
	public static final String TABLE_NAME = "setting";
	//建表语句
	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(ID Text primary key,wifi Integer,listen Integer,close Integer,push Integer);";
	
	public PersonalDBOpenHelper mDatabaseHelper;
	
	public DBUserSetting(Context context, String userId) {
		mDatabaseHelper = new PersonalDBOpenHelper(context, userId);
	}

	/**
	 * 用户设置bean对象转成ContentValues对象
	 * @param bean
	 * @return ContentValues
	 */
	public ContentValues settingBean2ContentValue(SettingBean bean) {
		ContentValues cv = new ContentValues();
		cv.put("ID", bean.getID());
		cv.put("wifi", bean.getOnlyWiFi());
		cv.put("listen", bean.getContinueListen());
		cv.put("close", bean.getOnTimeClose());
		cv.put("push", bean.getPushCondition());
		return cv;
	}
	
	/**
	 * Reads columns by index 0 to 4. This matches the table only because queryUserSetting passes
	 * null as the column list, which returns every column in declared order.
	 */
	public SettingBean cursor2SettingBean(Cursor cursor) {
		SettingBean bean = new SettingBean();
		bean.setID(cursor.getString(0));
		bean.setOnlyWiFi(cursor.getInt(1));
		bean.setContinueListen(cursor.getInt(2));
		bean.setOnTimeClose(cursor.getInt(3));
		bean.setPushCondition(cursor.getInt(4));
		return bean;
	}
	
	/**
	 * 向设置表中插入或更新一条设置
	 * @param bean
	 * @return true,成功
	 */
	public boolean replaceSetting(SettingBean bean) {
		SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

		try {
			// replace deletes any row with the same primary key ID and then inserts, so one call
			// covers both insert and update. It returns -1 when the insert fails.
			long row = database.replace(TABLE_NAME, null, settingBean2ContentValue(bean));
			if (row == -1) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return true;
	}
	
	/**
	 * 查询个人设置
	 * @param ID 用户ID
	 * @return SettingBean
	 */
	public SettingBean queryUserSetting(String ID) {
		SettingBean bean = null;
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getReadableDatabase();
			// A null ID becomes the string "null" through the concatenation. Only the first
			// matching row is read, and bean stays null when no row matches.
			Cursor cursor = database.query(TABLE_NAME, null, "ID=?", new String[]{""+ID}, null, null, null, null);
			if (cursor.moveToNext()) {
				bean = cursor2SettingBean(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return bean;
	}
}
