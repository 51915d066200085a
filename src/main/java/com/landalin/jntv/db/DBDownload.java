/*
 * Tracks audio downloads in the download table, using a static PersonalDBOpenHelper that all
 * instances share. Beans become ContentValues for writes, and rows are read back into DownloadBean
 * lists, with lengths and status stored as text. Each database method opens the database and
 * closes it before returning. A row counts as finished when its downloaded length equals a total
 * above 0, and as pending when the two differ or the total is 0.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用户下载音频列表类
 */
public class DBDownload {

	/**
	 * Ends with a separator, so a file name can be appended directly to build a path under
	 * external storage.
	 */
	public static final String resDownloadDir = Environment.getExternalStorageDirectory()
			+ java.io.File.separator + "dingdongfm" + java.io.File.separator + "downloadedfile"
			+ java.io.File.separator;
	/** 表名 */
	public static final String TABLE_NAME = "download";
	/** 资源ID */
	public static final String CODE = "Code";
	/** 音频名称 */
	public static final String NAME = "Name";
	/** 总长度 */
	public static final String DOWNLOAD_SUM_LENGTH = "SumLength";
	/** 已经下载长度 */
	public static final String DOWNLOADED_LENGTH = "DownloadedLength";
	/** 音频URL */
	public static final String FILE_URL = "FileURI";
	/** 下载路径 */
	public static final String FILE_PATH = "FilePath";
	/** 下载状态 */
	public static final String DOWNLOAD_STATUS = "Status";
	/** 下载时间 */
	public static final String DOWNLOAD_DATE = "downloadDate";
	/** 广播的json信息 */
	public static final String AUDIO_JSON = "audioJson";
	/** 建表语句 */
	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "("//
			+ CODE + " TEXT primary key," + NAME + " TEXT," + DOWNLOAD_SUM_LENGTH + " TEXT,"//
			+ DOWNLOADED_LENGTH + " TEXT," + FILE_URL + " TEXT,"
			+ "MediaID TEXT," + FILE_PATH + " TEXT," + DOWNLOAD_STATUS + " TEXT, "
			+ DOWNLOAD_DATE + " TEXT, " + AUDIO_JSON + " TEXT)";
	/**
	 * This field is static, so every DBDownload shares one helper. The two-argument constructor
	 * replaces it for all instances, the singleton included.
	 */
	public static PersonalDBOpenHelper mDatabaseHelper;

	private static DBDownload uniqueInstance = null;

	/**
	 * A lazy singleton with no locking; once the helper exists, later context arguments are
	 * ignored.
	 */
	public static DBDownload getInstance(Context context) {
		if (uniqueInstance == null) {
			uniqueInstance = new DBDownload(context);
		}
		return uniqueInstance;
	}

	private DBDownload(Context context) {
		if (mDatabaseHelper == null)
			mDatabaseHelper = new PersonalDBOpenHelper(context, null);
	}

	public DBDownload(Context context, String id) {
		mDatabaseHelper = new PersonalDBOpenHelper(context, id);
	}

	/**
	 * 实体类转换
	 * 
	 * @param downloadBean
	 * @return
	 */
	public ContentValues downloadBean2ContentValue(DownloadBean downloadBean) {
		ContentValues values = new ContentValues();
		values.put(CODE, downloadBean.getCode());
		values.put(NAME, downloadBean.getName());
		values.put(DOWNLOAD_SUM_LENGTH, downloadBean.getSumLength());
		values.put(DOWNLOADED_LENGTH, downloadBean.getDownloadedLength());
		values.put(FILE_URL, downloadBean.getFileURI());
		values.put("MediaID", downloadBean.getMediaID());
		values.put(FILE_PATH, downloadBean.getFilePath());
		values.put(DOWNLOAD_STATUS, downloadBean.getStatus());
		values.put(DOWNLOAD_DATE, downloadBean.getDownloadDate());
		values.put(AUDIO_JSON, downloadBean.getAudioJson());
		return values;
	}

	/**
	 * 查询后结果集转换成列表
	 * 
	 * @param cursor
	 * @return
	 */
	public ArrayList<DownloadBean> cursor2DownloadBean(Cursor cursor) {
		// Columns are read by position 0 to 9. This works only because callers query with a null
		// projection and CREATE_TABLE_SQL declares the columns in this same order, so reordering
		// either one breaks the mapping.
		ArrayList<DownloadBean> list = new ArrayList<DownloadBean>();
		while (cursor.moveToNext()) {
			DownloadBean bean = new DownloadBean();
			bean.setCode(cursor.getString(0));
			bean.setName(cursor.getString(1));
			bean.setSumLength(cursor.getString(2));
			bean.setDownloadedLength(cursor.getString(3));
			bean.setFileURI(cursor.getString(4));
			bean.setMediaID(cursor.getString(5));
			bean.setFilePath(cursor.getString(6));
			bean.setStatus(cursor.getString(7));
			bean.setDownloadDate(cursor.getString(8));
			bean.setAudioJson(cursor.getString(9));
			list.add(bean);
		}
		return list;

	}

	/**
	 * 插入或更新下载音频表
	 * 
	 * @param downloadbean
	 * @return
	 */
	public boolean updateDownloadBean(DownloadBean downloadbean) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		long result = -1;
		try {
			// Code is the primary key, so replace updates an existing row with the same Code and
			// inserts a new row otherwise. It returns -1 on failure.
			result = db.replace(TABLE_NAME, null, downloadBean2ContentValue(downloadbean));
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			db.close();

		}
		if (result == -1)
			return false;
		else
			return true;
	}

	/**
	 * 根据资源ID查询正在下载的音频
	 * 
	 * @param Code
	 * @return
	 */
	public List<DownloadBean> queryMediaByCodeDownloading(String Code) {
		SQLiteDatabase db = null;
		ArrayList<DownloadBean> list = null;
		try {
			db = mDatabaseHelper.getReadableDatabase();
			Cursor cursor = null;

			// The literal "all" switches from a lookup by Code to a list of every pending
			// download.
			if (!Code.equals("all")) {
				cursor = db.query(TABLE_NAME, null, "Code=?", //
						new String[] { Code }, null, null, null, null);
			} else {
				// Sorting by Code cast to an integer puts "9" before "10"; plain text order would
				// put them the other way round.
				cursor = db.query(TABLE_NAME, null, "SumLength <> DownloadedLength or SumLength =0", null, null,//
						null, "CAST(Code AS INT) asc", null);
			}
			if (cursor != null) {
				list = cursor2DownloadBean(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * 查询下载完毕的广播
	 * 
	 * @return
	 */
	public List<DownloadBean> queryAllDownloadFished() {
		ArrayList<DownloadBean> list = null;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getReadableDatabase();
			// A row whose two lengths are both 0 is left out here and counts as pending instead.
			Cursor cursor = db.query(TABLE_NAME, null, "DownloadedLength =SumLength and SumLength >0", //
					null, null, null, null, null);
			if (cursor != null) {
				list = cursor2DownloadBean(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * 删除下载完毕的数据
	 */
	public void removeAllDownloadFile() {
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getReadableDatabase();
			// Uses the same condition as queryAllDownloadFished, so only finished rows are deleted
			// and pending ones stay.
			db.delete(TABLE_NAME, "DownloadedLength =SumLength and SumLength >0", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * 删除下载表中某条音频记录
	 */
	public void removeSomeDownloadFile(String id) {
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getReadableDatabase();
			db.delete(TABLE_NAME, "Code =?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 根据歌曲名查找歌曲
	 * 
	 * @param name
	 * @return
	 */
	public ArrayList<DownloadBean> queryMediaByName(String name) {
		ArrayList<DownloadBean> list = null;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "Name like ?", //
				new String[] { "%" + name + "%" }, null, null, null, null);
		if (cursor != null) {
			list = cursor2DownloadBean(cursor);
		}
		return list;
	}

	/**
	 * 根据类型查找歌曲
	 * 
	 * @param mediaID
	 * @return
	 */
	public ArrayList<DownloadBean> queryByType(String mediaID) {
		ArrayList<DownloadBean> list = null;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "mediaID=?", //
				new String[] { mediaID }, null, null, null, null);
		if (cursor != null) {
			list = cursor2DownloadBean(cursor);
		}
		return list;
	}

	/**
	 * 根据id删除音频
	 * 
	 * @param downloadBean
	 * @return
	 */
	public boolean deleteMedia(DownloadBean downloadBean) {
		String Code = downloadBean.getCode();
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int result1 = 0;
		try {
			result1 = db.delete(TABLE_NAME, "Code=?", new String[] { Code });
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			db.close();
		}

		// delete returns the number of rows removed, so false means either no row had this Code or
		// the delete threw.
		if (result1 == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断创建文件夹，在文件不存在情况下创建文件
	 * 
	 * @param downloadBean
	 * @return
	 */
	public File makeFileExists(DownloadBean downloadBean) {
		String filePath = downloadBean.getFilePath();
		// The folder is the path up to the last separator; for example, .../downloadedfile/12.mp3
		// gives .../downloadedfile. A path with no separator makes lastIndexOf return -1, and
		// substring then throws.
		File file1 = new File(filePath.substring(0, filePath.lastIndexOf(java.io.File.separator)));
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File file = new File(filePath);
		downloadBean.setStatus("100");
		// A nonzero recorded length with no file on disk is reset to "0", so saved progress never
		// points into a missing file. The returned File is not created here.
		if (!downloadBean.getDownloadedLength().equals("0")) {
			if (!file.exists()) {
				downloadBean.setDownloadedLength("0");
			}
		}
		updateDownloadBean(downloadBean);
		return file;
	}
}
