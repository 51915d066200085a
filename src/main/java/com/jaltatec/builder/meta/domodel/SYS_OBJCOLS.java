/*
 * Names the SYS_OBJCOLS table and its columns, plus the short codes stored in those columns: add
 * and delete flags, currency flags, data types and the application type. Fields of an interface
 * are implicitly public static final, so any class that implements or references it shares these
 * values.
 */
package com.jaltatec.builder.meta.domodel;

//该接口定义为默认的表结构
public interface SYS_OBJCOLS {
    //加减库标志，QZ是全增，QJ是全减  +1 -1  增加一个属性
    static final String STARTADD="CZ";
    /**
     * Every add code ends in Z and every delete code ends in J; CZ, LZ and QZ pair with CJ, LJ and
     * QJ.
     */
    static final String COUNTADD="LZ";
    static final String ADD = "QZ";
    static final String STARTDEL="CJ";
    static final String COUNTDEL="LJ";
    static final String DEL = "QJ";

    //外币外汇标志，WB是外币，BWB是本位币，WB是外汇
    static final String BWB = "BW";
    /**
     * Values do not always match the constant names: BWB holds "BW", so compare stored data
     * against the value, not the name.
     */
    static final String WB = "WB";

    //数据类型
    static final String KEY = "KE";
    static final String STRING = "C";
    static final String DOUBLE = "N";
    /**
     * INTEGER, DATE, TIME and BLOB use the same one-letter scheme as STRING and DOUBLE; only KEY
     * uses two letters.
     */
    static final String INTEGER="I";
    static final String DATE="D";
    static final String TIME="T";
    static final String BLOB="B";

    //编码续发
    static final String COMMON="XM";
    public final static String _SYS_OBJCOLS_ = "SYS_OBJCOLS";//表名
    public final static String _COL_ID_ = "COL_ID";//唯一键(对应对象id)，
    public final static String _COL_MC_ = "COL_MC";//属性名称
    public final static String _COL_DISP_ = "COL_DISP";//属性公式
    public final static String _COL_TYPE_ = "COL_TYPE";//字段类型:string(C),double(N),key(KE)
    public final static String _COL_SCALE_ = "COL_SCALE";//字段精度
    public final static String _COL_FOBJ_ = "COL_FOBJ"; //引用的父对象名
    public final static String _COL_REF_ = "COL_REF";//关联属性，引用父对象名前缀+"_ID_"
    public final static String _COL_FKEY_= "COL_ISFKEY";//是否主键，引用父对象名前缀+"_ID_"
    public static final String _COL_USE_ = "COL_USE";	//使用标志 ，删除  增加  本位币
    /**
     * The constant name differs from the column it names, COL_APPTYPE2, so search by the string
     * value when tracing usage.
     */
    public static final String _COL_YELX_="COL_APPTYPE2";//应用类型  编码续发

public static final String _COL_VISIBLE_="COL_VISIBLE";//sql自动生成的是否隐藏

}
