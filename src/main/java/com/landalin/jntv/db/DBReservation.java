/*
 * Stores a user's program reservations in the reservation table, using the database PersonalDB
 * provides for the given user card. A reservation can be identified by its autoincrement id or by
 * the trio of media id, audio id and play date. isReservated turns that trio into an id, and
 * delete takes the id. Each method opens the database, runs one statement and closes the database.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landalin.jntv.bean.Reservation;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约提醒数据库
 * 
 */
public class DBReservation extends PersonalDB {
	public static final String TABLE_NAME = "reservation";
	public static final String ID = "id";
	public static final String MEDIA_ID = "media_id";
	public static final String AUDIO_ID = "audio_id";
	public static final String THUMBNAIL = "thumbnail";
	public static final String AUDIO_NAME = "audio_name";
	public static final String ANCHOR = "anchor";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String RESERVATION_TIME = "reservation_time";
	public static final String PLAY_DATE = "play_date";
	public static final String CHANNEL_OBJECT = "channel_object";

	/** 预约列表表 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME //
			+ "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"//
			+ MEDIA_ID + " TEXT," //
			+ AUDIO_ID + " TEXT," //
			+ THUMBNAIL + " TEXT," //
			+ AUDIO_NAME + " TEXT," //
			+ ANCHOR + " TEXT," //
			+ START_TIME + " TEXT," //
			+ END_TIME + " TEXT," //
			+ RESERVATION_TIME + " TEXT," //
			+ PLAY_DATE + " TEXT,"//
			+ CHANNEL_OBJECT + " TEXT" + ")"; //

	public DBReservation(Context context, String userCard) {
		super(context, userCard);
	}

	/**
	 * 根据id删除预约记录
	 * 
	 * @param id
	 * @return
	 */
	public int delete(String id) {
		int result = 0;
		SQLiteDatabase db = getDatabase();
		// Returns the number of rows removed, which is 0 when no row has this id.
		result = db.delete(TABLE_NAME, ID + " = ?", new String[] { id });
		db.close();
		return result;
	}

	/**
	 * 是否已经预约
	 * 
	 * @param mediaId
	 * @param audioId
	 * @param playDate
	 * @return
	 */
	public int isReservated(String mediaId, String audioId, String playDate) {
		// The value -1 means no matching reservation; AUTOINCREMENT ids start at 1, so -1 cannot
		// be confused with a real row. A match returns the id of the first matching row, which can
		// be passed to delete.
		int id = -1;
		SQLiteDatabase db = getDatabase();
		Cursor c = db.query(TABLE_NAME, new String[] { ID }, MEDIA_ID + "=? AND " + AUDIO_ID + "=? AND " + PLAY_DATE
				+ "=?", new String[] { mediaId, audioId, playDate }, null, null, null);
		if (c != null && c.moveToFirst()) {
			id = c.getInt(0);
		}
		c.close();
		db.close();
		return id;
	}

	/**
	 * 添加预约记录
	 * 
	 * @param reservation
	 * @return
	 */
	public long add(Reservation reservation) {
		SQLiteDatabase db = getDatabase();

		long result = -1;
		ContentValues values = new ContentValues();
		// Only these seven columns are written. thumbnail, anchor and reservation_time stay null,
		// and id comes from AUTOINCREMENT.
		values.put(AUDIO_ID, reservation.getAudioId());
		values.put(AUDIO_NAME, reservation.getAudioName());
		values.put(START_TIME, reservation.getStartTime());
		values.put(PLAY_DATE, reservation.getPlayDate());
		values.put(END_TIME, reservation.getEndTime());
		values.put(MEDIA_ID, reservation.getMediaId());
		values.put(CHANNEL_OBJECT, reservation.getChannelObject());

		// insert returns the new row id, or -1 on failure. Nothing here rejects a trio that is
		// already stored; isReservated is the way to check for one.
		result = db.insert(TABLE_NAME, null, values);

		db.close();
		return result;
	}

	/**
	 * 查询所有预约节目信息
	 * 
	 * @return
	 */
	public List<Reservation> find() {
		List<Reservation> reservationList = new ArrayList<Reservation>();
		Reservation reservation = null;
		SQLiteDatabase db = getDatabase();

		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);

		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				// The id column is not read, so each returned Reservation has id 0. That value
				// cannot be passed to delete; the row id comes from isReservated.
				reservation = new Reservation(c.getString(c.getColumnIndex(MEDIA_ID)),//
						c.getString(c.getColumnIndex(AUDIO_ID)),//
						c.getString(c.getColumnIndex(AUDIO_NAME)),//
						c.getString(c.getColumnIndex(START_TIME)),//
						c.getString(c.getColumnIndex(END_TIME)),//
						c.getString(c.getColumnIndex(PLAY_DATE)));
				reservation.setChannelObject(c.getString(c.getColumnIndex(CHANNEL_OBJECT)));
				reservationList.add(reservation);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return reservationList;
	}

}
