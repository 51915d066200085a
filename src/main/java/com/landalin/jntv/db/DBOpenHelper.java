/*
 * Creates and upgrades a SQLite database with the D_Media, D_Program and D_VOTE tables, stored as
 * a file at the root of external storage.
 */
package com.landalin.jntv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;


/**
 * 音频节目数据库
 * 
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Because this is an absolute path, SQLiteOpenHelper opens the file at this location instead
	 * of under the app's own database folder.
	 */
	private static final String DBNAME = Environment
			.getExternalStorageDirectory() + "/jndt_db.db";

	private static final int VERSION = 213;
	private Context mContext;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE D_Media(RowKey INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Name TEXT,"
				+ "MediaFM TEXT,"
				+ "MediaUrl TEXT,"
				+ "MediaType TEXT,"
				+ "NumberOfListener INTEGER,"
				+ "MediaTag TEXT,"
				+ "Icon TEXT,"
				+ "CurrentProgram TEXT,"
				+ "MediaID TEXT)");
		db.execSQL("CREATE TABLE D_Program(RowKey INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Name TEXT,"
				+ "F_BeginTime TEXT,"
				+ "F_EndTime TEXT,"
				+ "PlayDate TEXT,"
				+ "MediaID TEXT)");
		db.execSQL("CREATE TABLE D_VOTE(RowKey Text , UserId TEXT, ActivityUserID TEXT, ActivityUserName TEXT, ActivityUserIcon TEXT, ActivityUserBrief TEXT, ActivityID TEXT, ActivityName TEXT, ActivityIcon TEXT, F_CRDATE TEXT, "
				+ "AudioID TEXT, AudioName TEXT, AudioIcon TEXT, AudioGuid TEXT)");
	}

	/**
	 * Any version change drops all three tables and rebuilds them through onCreate, which discards
	 * every stored row. Raising VERSION is how schema edits in onCreate take effect on existing
	 * installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "D_Program");
		db.execSQL("DROP TABLE IF EXISTS " + "D_Media");
		db.execSQL("DROP TABLE IF EXISTS " + "D_VOTE");
		this.onCreate(db);
	}
}
