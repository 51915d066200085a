package com.landalin.jntv.tablefield;

/**
 * Table name and two column names for UserTable.
 */
public class UserTableField {
	public static final String tableName = "UserTable";
	public static final String rowKey = "RowKey";
	public static final String simpleIntro = "SimpleIntro";
}
