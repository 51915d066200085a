package com.landalin.jntv.tablefield;

/**
 * String constants naming the D_Album table and its columns. The Java names often differ from the
 * stored column names; for example, authorId maps to F_CRUser.
 */
public class AlbumField {
	public static final String tableName = "D_Album";
	public static final String rowKey = "RowKey";
	public static final String authorId = "F_CRUser";
	public static final String authorName  = "F_CRUserName";
	public static final String authorIcon = "F_CRUserIcon";
	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";
	public static final String albumName = "Name";
	public static final String albumIcon = "Icon";
	/**
	 * The stored column is ShareTimes even though the constant is shareTime; raw JSON keys use the
	 * stored value.
	 */
	public static final String shareTime = "ShareTimes";
	public static final String audioCount = "AudioCount";
	public static final String brief = "Brief";
	public static final String categoryList = "CategoryList";
	public static final String labelName = "Label";
	public static final String del = "Del";
}
