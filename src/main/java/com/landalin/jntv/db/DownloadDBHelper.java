/*
 * Opens a SQLite database at a fixed path outside the app's own database directory, holding one
 * D_DOWNLOAD table keyed by Code. The table has no FilePath or Status columns.
 */
package com.landalin.jntv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {
	static final String DB_PATH = "/sdcard/.1/jntv.db";
	private static final int DB_VERSION = 6;
	static final String TABLE_DOWNLOAD = "D_DOWNLOAD";
	
	private String createTableSqlString = "create table "
			+ TABLE_DOWNLOAD
			+ "(Code TEXT primary key,"
			+ "Name TEXT,"
			+ "SumLength TEXT,"
			+ "DownloadedLength TEXT,"
			+ "FileURI TEXT,"
			+ "MediaID TEXT);";
	
	private String dropTableSqlString = "drop table if exists "
			+ TABLE_DOWNLOAD + ";";
	
	public DownloadDBHelper(Context context) {
		// Because DB_PATH is absolute, SQLiteOpenHelper opens that exact file.
		super(context, DB_PATH, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(createTableSqlString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Dropping the table before recreating it means all stored downloads are lost each time
		// DB_VERSION rises above the version on disk.
		sqLiteDatabase.execSQL(dropTableSqlString);
		this.onCreate(sqLiteDatabase);
	}
}
