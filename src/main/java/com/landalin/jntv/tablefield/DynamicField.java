package com.landalin.jntv.tablefield;

/**
 * Table and column name constants for D_Dynamics, with creation and change dates.
 */
public class DynamicField {
	public static final String tableName = "D_Dynamics";
	public static final String rowKey = "RowKey";
	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";
}
