/*
 * Holds the SYS_OBJECTS column names and the codes grouped under OBJ_MUNIT and OBJ_LANG.
 */
package com.jaltatec.builder.meta.domodel;

public interface SYS_OBJECTS {
    public final static String _OBJ_ID_ = "OBJ_ID";
    public final static String _OBJ_MC_ = "OBJ_MC";
    public final static String _REF_ID_ = "REF_ID";
    public static final String _OBJ_UNIT_="OBJ_UNIT";
    public static final String _OBJ_LANG_="OBJ_LANG";
    public static final String _OBJ_MUNIT_="OBJ_MUNIT";

    public static final String _OBJ_MUNIT_UNIT = "1"; //计量单位
    public static final String _OBJ_MUNIT_CODE = "2"; //计量标准

    /**
     * Shares the value "1" with _OBJ_MUNIT_UNIT, so a code only has meaning together with its
     * column.
     */
    public static final String _OBJ_LANG_MLANG="1";
}
