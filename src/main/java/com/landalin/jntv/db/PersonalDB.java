package com.landalin.jntv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * 个人数据库类(播放记录，下载等)，按登录的用户名保存不同的数据库
 */
public abstract class PersonalDB {
    private final PersonalDBOpenHelper mOpenHelper;

    /** 
     * 默认构造函数
     * @param context 上下文
     * @param userName 用户名 
     */
    public PersonalDB(Context context, String userName) {
    	// An empty or null user name maps to "default", so every such caller shares one database
    	// file instead of opening ".db".
    	if(TextUtils.isEmpty(userName))
    		userName = "default";
        mOpenHelper = new PersonalDBOpenHelper(context, userName);
    }

    /** 
     * 获取PersonalDBOpenHelper实例
     * @see #mOpenHelper
     * @return PersonalDBOpenHelper
     */
    public PersonalDBOpenHelper getOpenHelper() {
        return mOpenHelper;
    }

    /** 
     * 获取SQLiteDatabase实例
     * @return 对应的SQLiteDatabase
     * @see #mOpenHelper
     */
    public SQLiteDatabase getDatabase()
    {
    	// 利用PersonalDBOpenHelper获取SQLiteDatabase
        return mOpenHelper.getWritableDatabase();
    }
}
