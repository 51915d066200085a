package com.landalin.jntv.tablefield;

/**
 * Table name, RowKey and Icon column constants for D_Media.
 */
public class MediaField {
	public static final String tableName = "D_Media";
	public static final String rowKey = "RowKey";
	public static final String icon = "Icon";
}
