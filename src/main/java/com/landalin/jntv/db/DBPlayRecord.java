/*
 * Keeps a per-user play history in the play_record table, using the database that PersonalDB
 * provides for the user id. Each Media is stored under its audio id with a played flag and a
 * last-played time string, and it replaces any earlier row for that id. query returns the history
 * newest first. Every method opens the database and closes it before returning.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landalin.jntv.bean.PlayRecord;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.Media;

/**
 * 播放记录
 */
public class DBPlayRecord extends PersonalDB {

	/** 表名 */
	public static final String TABLE_NAME = "play_record";
	public static final String ID = "id";
	public static final String ICON = "icon";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String SIZE = "size";
	public static final String TYPE = "type";
	public static final String ALBUM = "album";
	public static final String ARTIST = "artist";
	public static final String PLAYED = "played";
	public static final String LAST_PLAYED = "last_played";

	/** 播放记录表 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + ID
			+ " TEXT PRIMARY KEY NOT NULL , " + ICON + " TEXT, " + NAME + " TEXT, " + URL + " TEXT, " + SIZE
			+ " TEXT, " + TYPE + " TEXT, " + ALBUM + " TEXT, " + ARTIST + " TEXT, " + PLAYED + " TEXT," + LAST_PLAYED
			+ " TEXT);";

	private String mUserId;

	public DBPlayRecord(Context context, String userId) {
		super(context, userId);
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}

	/**
	 * Both shorter overloads stamp the current epoch milliseconds as a string; this one also sets
	 * played to "0".
	 */
	public long insert(Media media) {
		return insert(media, "0", String.valueOf(System.currentTimeMillis()));
	}

	public long insert(Media media, String played) {
		return insert(media, played, String.valueOf(System.currentTimeMillis()));
	}

	public long insert(Media media, String played, String time) {
		ContentValues values = new ContentValues();
		values.put(ID, media.getAudioId());
		values.put(ICON, media.getPictureUrl());
		values.put(NAME, media.getTitle());
		values.put(URL, media.getLocation());
		// Size, type and album are always written as empty strings.
		values.put(SIZE, "");
		values.put(TYPE, "");
		values.put(ALBUM, "");
		values.put(ARTIST, media.getArtist());
		values.put(PLAYED, played);
		values.put(LAST_PLAYED, time);
		// One insert at a time across all instances: each closes the database that the next opens.
		synchronized (DBPlayRecord.class) {
			SQLiteDatabase db = getDatabase();
			// ID is the primary key, so playing the same audio id again overwrites its row and
			// moves it to the top of the order used by query.
			long result = db.replace(TABLE_NAME, null, values);
			db.close();
			return result;
		}
	}

	public long delete(String id) {
		SQLiteDatabase db = getDatabase();
		int result = db.delete(TABLE_NAME, ID + "=?", new String[] { id });
		db.close();
		return result;
	}

	public void deleteAll() {
		SQLiteDatabase db = getDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public List<PlayRecord> query() {
		List<PlayRecord> list = new ArrayList<PlayRecord>();
		PlayRecord record = null;
		SQLiteDatabase db = getDatabase();
		// last_played is TEXT, so rows are sorted as text. The default 13-digit millisecond stamps
		// sort the same way as numbers would, but a time passed in with a different number of
		// digits would not.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, LAST_PLAYED + " desc");
		// Columns are looked up by name, so their order in the table does not matter. An empty
		// table gives an empty list.
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				record = new PlayRecord(//
						c.getString(c.getColumnIndex(ID)), //
						c.getString(c.getColumnIndex(ICON)),//
						c.getString(c.getColumnIndex(NAME)),//
						c.getString(c.getColumnIndex(URL)),//
						c.getLong(c.getColumnIndex(SIZE)),//
						c.getString(c.getColumnIndex(TYPE)),//
						c.getString(c.getColumnIndex(ALBUM)),//
						c.getString(c.getColumnIndex(ARTIST)),//
						c.getString(c.getColumnIndex(PLAYED)),//
						c.getString(c.getColumnIndex(LAST_PLAYED))//
						);
				list.add(record);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return list;
	}
}
