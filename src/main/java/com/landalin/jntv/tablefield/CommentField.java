package com.landalin.jntv.tablefield;

/**
 * Names for the D_Comment table, plus the codes that its ObjectType and CommentType columns may
 * hold. The codes are Strings, not ints, so compare them to column values with equals.
 */
public class CommentField {
	public static final String tableName = "D_Comment";
	public static final String rowKey = "RowKey";
	public static final String subjectId = "SubjectID";
	public static final String subjectName = "SubjectName";
	public static final String subjectIcon = "SubjectIcon";
	public static final String content = "Content";
	public static final String createDate = "F_CRDATE";
	public static final String changeDate = "F_CHDATE";
	public static final String authorId = "F_CRUser";
	public static final String authorName = "F_CRUserName";
	public static final String authorIcon = "F_CRUserIcon";
	public static final String replyID = "ReplyID";
	/**
	 * The ToUser* columns are exposed as causeComment* constants; raw JSON uses the stored ToUser
	 * names.
	 */
	public static final String causeCommentID = "ToUserID";
	public static final String causeCommentName = "ToUserName";
	public static final String causeCommentIcon = "ToUserIcon";
	public static final String objectType = "ObjectType";
	/**
	 * Allowed values for the ObjectType column, one per kind of item.
	 */
	public static final String objectType_Dynamic  = "1";
	public static final String objectType_Audio    = "2";
	public static final String objectType_Live     = "3";
	public static final String objectType_Activity = "4";
	public static final String commentType = "CommentType";
	/**
	 * Allowed values for the CommentType column, stored as one-character strings.
	 */
	public static final String commentType_Good    = "1";
	public static final String commentType_Comment = "2";
	public static final String commentType_reply   = "3";
}
