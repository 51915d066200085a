/*
 * Opens the per-user SQLite database file named after the user and defines its four tables: play
 * records, reservations, downloads and settings. When the stored schema version is below
 * PERSONAL_DATABASE_VERSION, every table is dropped and rebuilt empty.
 */
package com.landalin.jntv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 个人数据库（也叫下载数据库）操作帮助类
 */
public class PersonalDBOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
     * deletes all stored rows.
     */
    public static final int PERSONAL_DATABASE_VERSION = 27;

    /** 
     * 构造函数
     * @param context 上下文对象
     * @param userName 用户名 
     */
    public PersonalDBOpenHelper(Context context, String userName) {
        super(context, getDBPath(userName), null, PERSONAL_DATABASE_VERSION);
    }

    /** 
     * 获取数据库路径
     * @param userName 用户名
     * @return 对应用户名的数据的路径
     */
    public static String getDBPath(String userName) {
    	// String.valueOf turns a null name into the text "null", so the result is never null;
    	// "alice" becomes "alice.db", a bare file name that SQLiteOpenHelper resolves inside the
    	// app's database directory.
    	StringBuilder builder = new StringBuilder(String.valueOf(userName)).append(".db");
        return builder.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    	db.execSQL("CREATE TABLE play_record(id TEXT PRIMARY KEY NOT NULL , icon TEXT, name TEXT, url TEXT, "
    			+ "size TEXT, type TEXT, album TEXT, artist TEXT, played TEXT,last_played TEXT);"); // 播放记录数据表

    	db.execSQL("CREATE TABLE reservation(id INTEGER PRIMARY KEY AUTOINCREMENT,media_id TEXT,audio_id TEXT,"
    			+ "thumbnail TEXT,audio_name TEXT,anchor TEXT,start_time TEXT,end_time TEXT,reservation_time TEXT,"
    			+ "play_date TEXT,channel_object TEXT)");// 预约表

    	db.execSQL("create table download(Code TEXT primary key,Name TEXT,"
				+ "SumLength TEXT,DownloadedLength TEXT,FileURI TEXT,MediaID TEXT,FilePath TEXT,"
				+ "Status TEXT, downloadDate TEXT, audioJson TEXT)");// 下载表

        db.execSQL("create table setting(ID Text primary key,wifi Integer,listen Integer,close Integer,push Integer);"); // 设置表
    }

    /**
     * Ignores oldVersion and newVersion: every upgrade discards the four tables and their data and
     * then runs onCreate again to rebuild the current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		db.execSQL("DROP TABLE IF EXISTS play_record");

		db.execSQL("DROP TABLE IF EXISTS reservation");

		db.execSQL("DROP TABLE IF EXISTS download");   

		db.execSQL("DROP TABLE IF EXISTS setting");   
        
		onCreate(db);
    }

}
