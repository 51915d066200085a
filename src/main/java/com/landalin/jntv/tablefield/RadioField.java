package com.landalin.jntv.tablefield;

/**
 * Names for the same D_Media table that MediaField uses.
 */
public class RadioField {
	public static final String tableName = "D_Media";
	public static final String rowKey = "RowKey";
}
