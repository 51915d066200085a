/*
 * Stores and looks up channel programme schedules in the D_Program table, reached through a
 * DBOpenHelper created on first use. Rows come either from a bundled asset file through initData,
 * or one at a time through add, where fromJSON can build insertable values from a JSON object.
 * find and query return one channel's programmes for a day, and queryPlay picks the programme
 * airing at a given time. Each method that opens the database through getDatabase closes it before
 * returning, so no connection is held between calls.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.landalin.jntv.DataUtil.DateUtil;
import com.landalin.jntv.bean.MenuBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/***
 * 节目单数据库操作类
 */
public class ProgramDB {
    /**
     * 创建表 D_Program
     */
	public static final String CREATE_TABLE_SQL = 
			"CREATE TABLE D_Program("
			+ "RowKey INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "Name TEXT,"            // 节目名称
			+ "F_BeginTime TEXT,"     // 开始播出时间
			+ "F_EndTime TEXT,"       // 结束播出时间
			+ "PlayDate TEXT,"         // 播出日期
			+ "MediaID TEXT)"; // 节目单编号
			
	
	/**
	 * Table and column names used by every query; they must match CREATE_TABLE_SQL and the keys
	 * read in fromJSON.
	 */
	public static final String TABLE_NAME = "D_Program";
	
	public static final String ID = "RowKey";
	public static final String NAME = "Name";
	private static final String F_BEGINTIME = "F_BeginTime";
	private static final String F_ENDTIME = "F_EndTime";
	private static final String PLAYDATE = "PlayDate";
	private static final String MEDIAID = "MediaID";

	private Context mContext;
	/**
	 * Created by getDatabase on first use and reused after that.
	 */
	private DBOpenHelper mDBHelper ;

	public ProgramDB(Context context) {
		mContext = context;
	}

	// 本地数据
	public void initData(SQLiteDatabase db){
		BufferedReader reader = null;
		SQLiteDatabase database = db;
		try {
			// Reads the asset line by line into the database passed in, which is used as is and
			// not closed here, so the caller keeps ownership of it.
			reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("rawProgramData")));
			String programData = "";
			int id = 0;
			while((programData = reader.readLine())!=null){
				// A blank line ends the whole import, not just that line, so any lines after it
				// are never inserted.
				if(TextUtils.isEmpty(programData)){
					return ;
				}
				
				// Fields are separated by a pipe, which must be escaped in the regex; lines with
				// fewer than six fields are skipped.
				String[] arr = programData.split("\\|");
				if(arr == null || arr.length < 6){
					continue;
				}
				// 使用sql语句插入数据库
				StringBuilder builder = new StringBuilder();
				builder.append("insert into D_Program VALUES( ");
				// RowKey is set from a counter that starts at 0 on each call instead of being left
				// to AUTOINCREMENT.
				builder.append("'").append(id++).append("', ");
				builder.append("'").append(arr[2].trim()).append("', ");
				// Fields 0 and 1 are reformatted by DateUtil.getFormatTime before being stored,
				// while the other fields are only trimmed and quoted inline.
				builder.append("'").append(DateUtil.getFormatTime(arr[0].trim())).append("', ");
				builder.append("'").append(DateUtil.getFormatTime(arr[1].trim())).append("', ");
				builder.append("'").append(arr[5].trim()).append("', ");
				builder.append("'").append(arr[3].trim()).append("', ");
				builder.append("'").append(arr[4].trim()).append("'");
				builder.append(")");
				
				database.execSQL(builder.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Runs on every exit, including the early return on a blank line and after a caught
			// IOException.
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 添加节目单
	 * @param bean
	 */
	public long add(MenuBean bean){
		ContentValues cv = new ContentValues();
		// RowKey comes from the bean's code, so callers decide the key instead of the database.
		cv.put(ID, bean.getCode());
		cv.put(NAME, bean.getMenuName());
		cv.put(F_BEGINTIME, bean.getF_BeginTime());
		cv.put(F_ENDTIME, bean.getF_EndTime());
		cv.put(PLAYDATE, bean.getPlayDate());
		cv.put(MEDIAID, bean.getMediaId());
		return add(cv);
	}
	
	/**
	 * Each key is a column name, so the result can go straight to add(ContentValues); optString
	 * gives an empty string for a missing key instead of throwing.
	 */
	public static ContentValues fromJSON(JSONObject obj) {
        final String[] keys = {
        		"RowKey","Name","F_BeginTime","F_EndTime","PlayDate","MediaID"
        };
        ContentValues values = new ContentValues();
        for (final String key : keys) {
            values.put(key, obj.optString(key));
        }
        return values;
    }
	

	
	/**
	 * 添加节目单
	 * @param menuData
	 */
	public long add(ContentValues menuData){
		SQLiteDatabase db = getDatabase();
		// insert returns the new row id, or -1 if the insert fails; the database is closed right
		// after, whatever the result.
		long rowId = db.insert(TABLE_NAME, null, menuData);
		db.close();
		return rowId;
	}
	
	private SQLiteDatabase getDatabase()
	{
		if (mDBHelper == null) {
			mDBHelper = new DBOpenHelper(mContext);
		}
		return mDBHelper.getWritableDatabase();
	}

	
	/**
	 * 查询某天的某个频道的节目
	 * @param date
	 * @return
	 */
	public List<MenuBean> find(String date, String id){
		List<MenuBean> menuBeans = new ArrayList<MenuBean>();
		SQLiteDatabase db = getDatabase();
		
		// PlayDate is matched with LIKE and surrounding wildcards, so any row whose PlayDate
		// contains the date text matches, while MediaID must be equal.
		Cursor cursor = db.query(TABLE_NAME, null, PLAYDATE + " like ? "
				 + " AND "
        		+ MEDIAID + "=? "
        		, new String[]{"%" + date + "%", id}, null, null, null); 
		
		MenuBean menu;
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
			do {
				menu = new MenuBean(cursor.getInt(cursor.getColumnIndex(ID)), 
											 cursor.getString(cursor.getColumnIndex(NAME)), 
											 cursor.getString(cursor.getColumnIndex(F_BEGINTIME)), 
											 cursor.getString(cursor.getColumnIndex(F_ENDTIME)), 
											 cursor.getString(cursor.getColumnIndex(PLAYDATE)),
											 cursor.getString(cursor.getColumnIndex(MEDIAID)));
				menuBeans.add(menu);
			} while (cursor.moveToNext());
			// Sorting happens in Java because begin times may have one-digit hours; see
			// MenuBeanComparator.
			Collections.sort(menuBeans, new MenuBeanComparator());
		}
		cursor.close();
		db.close();
		return menuBeans;
	}
	
	/**
     * 查询某天的某个频道的节目
     * @param date
     * @return
     */
    public List<MenuBean> query(String date, String id){
        List<MenuBean> menuBeans = new ArrayList<MenuBean>();
        SQLiteDatabase db = getDatabase();
        // Same filter as find, but ordered by MediaID, which the filter makes equal for every row,
        // so the result is not sorted by begin time.
        Cursor cursor = db.query(TABLE_NAME, null, PLAYDATE + " like ? " + " AND " + MEDIAID + "=?", new String[]{"%" + date + "%", id}
                                 , null, null, MEDIAID); 
        MenuBean menu;
        if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
            do {
                menu = new MenuBean(cursor.getInt(cursor.getColumnIndex(ID)), 
                                             cursor.getString(cursor.getColumnIndex(NAME)), 
                                             cursor.getString(cursor.getColumnIndex(F_BEGINTIME)), 
                                             cursor.getString(cursor.getColumnIndex(F_ENDTIME)), 
                                             cursor.getString(cursor.getColumnIndex(PLAYDATE)),
                                             cursor.getString(cursor.getColumnIndex(MEDIAID)));
                menuBeans.add(menu);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return menuBeans;
    }
    
    /**
     * 根据给定的时间点查找对应的节目单 
     * @param id 频道id
     * @param date 日期
     * @param time 当前的时间点
     * @return 找到的节目单
     */
    public MenuBean queryPlay(String id, String date, String time) {
        SQLiteDatabase db = getDatabase();
        MenuBean menu = null;
        StringBuilder builder = new StringBuilder();
        // Finds a row whose begin time is strictly before the given time and whose end time is
        // strictly after it. time() returns NULL for text it cannot parse, so coalesce first tries
        // the value with a leading '0' and then the raw value. For example, "9:30" becomes "09:30"
        // and parses. "10:00" becomes "010:00", which gives NULL, so the raw "10:00" is used. A
        // time equal to a boundary matches neither programme, and limit 1 keeps only the first
        // match.
        builder.append("select * from ").append(ProgramDB.TABLE_NAME)
                .append(" where ").append(ProgramDB.MEDIAID).append("=?")
                .append(" and ")
                .append("coalesce(")
				.append("time('0'||").append(ProgramDB.F_BEGINTIME).append(")")
				.append(",")
				.append("time(").append(ProgramDB.F_BEGINTIME).append(")").append(")")
                .append(" < ").append("time(?) and time(?)")
                .append(" < ")
				.append("coalesce(")
				.append("time('0'||").append(ProgramDB.F_ENDTIME).append(")")
				.append(",")
				.append("time(").append(ProgramDB.F_ENDTIME).append(")").append(")")
                .append(" and ")
                .append(ProgramDB.PLAYDATE).append(" like ?")
                .append(" limit 1");

        // The order must follow the placeholders: channel id, the time twice, then the LIKE
        // pattern for the date.
        String[] args = {String.valueOf(id), String.valueOf(time), String.valueOf(time), "%" + date + "%"};
        Cursor cursor = db.rawQuery(builder.toString(), args);
        // menu stays null and a log line is written when no programme covers the time.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                menu = new MenuBean(cursor.getInt(cursor.getColumnIndex(ID)), 
                                             cursor.getString(cursor.getColumnIndex(NAME)), 
                                             cursor.getString(cursor.getColumnIndex(F_BEGINTIME)), 
                                             cursor.getString(cursor.getColumnIndex(F_ENDTIME)), 
                                             cursor.getString(cursor.getColumnIndex(PLAYDATE)),
                                             cursor.getString(cursor.getColumnIndex(MEDIAID)));
        } else {
            Log.e("!!!!!", "mediaId: " + id + " date: " + date + " time: " + time);
        }

        cursor.close();
        db.close();
        return menu;
    }
	
	

	private class MenuBeanComparator implements Comparator<MenuBean> {

		@Override
		public int compare(MenuBean lhs, MenuBean rhs) {
			// Compares begin times as strings after padding the hour, which gives time order only
			// when minutes use the same format.
			return getFormatTime(lhs.getF_BeginTime()).compareTo(getFormatTime(rhs.getF_BeginTime()));
		}

		private String getFormatTime(String time){
			String temp = time;
			// Pads a one-digit hour so string order follows time order: "9:30" becomes "09:30" and
			// sorts before "10:00", whereas unpadded "9:30" would sort after it. Text without a
			// colon, or starting with one, is returned unchanged.
			int index = temp.indexOf(":");//节目单小时补为两位，便于排序
			if(index > 0){
				String hour = temp.substring(0, index);
				temp = (hour.length() <= 1 ? "0" + hour : hour) + temp.substring(index);
			}
			return temp;
		}
	}
	

}
