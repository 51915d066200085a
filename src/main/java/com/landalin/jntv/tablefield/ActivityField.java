/*
 * Table and column name constants for D_Activity, so queries use these shared names instead of
 * literal strings.
 */
package com.landalin.jntv.tablefield;

public class ActivityField {
	public static final String tableName = "D_Activity";
	public static final String rowKey = "RowKey";
	public static final String changeDate = "F_CHDATE";
	public static final String createDate = "F_CRDATE";
}
