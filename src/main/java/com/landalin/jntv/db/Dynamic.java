/*
 * Static helpers for feed items. It holds the item type codes and JSON key names, builds a
 * relative "time ago" label, turns file guids into download URLs and pulls a guid back out of such
 * a URL. It also makes a tappable user-name span and maps action and object codes to short labels.
 * The URL builders append the guid to PanUrls.file_download with a fixed time parameter, and
 * pickGUID reads that same form back. The only shared state is the static FORMATTER.
 */
package com.landalin.jntv.db;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.landalin.jntv.view.MyUrlSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态辅助类
 * 
 */
public class Dynamic {
	/**
	 * 文本类型
	 */
	public final static int TYPE_TEXT = 0;
	/**
	 * 声音类型
	 */
	public final static int TYPE_AUDIO = 1;
	/**
	 * 图片类型
	 */
	public final static int TYPE_IMAGE = 2;
	/**
	 * 直播类型
	 */
	public final static int TYPE_ACTIVITY = 3;
	/**
	 * 话题类型
	 */
	public final static int TYPE_TOPIC = 4;
	/**
	 * 活动类型
	 */
	public final static int TYPE_PICK = 5;
	/**
	 * The layout formatReleaseTime expects: four-digit year, month, day, then 24-hour time with
	 * seconds.
	 */
	public static  SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 表主键
	 */
	public static final String ROWKEY = "RowKey";
	/**
	 * 创建时间
	 */
	public static final String CREATE_DATE = "F_CRDATE";
	
	/**
	 * 发布者ID
	 */
	public static final String PUBLISHER = "F_CRUser";
	/**
	 * 发布者昵称
	 */
	public static final String PUBLISHER_NAME = "F_CRUserName";
	/**
	 * 发布者头像
	 */
	public static final String PUBLISHER_ICON = "F_CRUserIcon";
	/**
	 * 适配类型
	 */
	public static final String HANDLE_TYPE = "HandleType";
	/**
	 * 发布类型
	 */
	public static final String PUBLISH_TYPE = "PublishType";
	/**
	 * 动态主体内容
	 */
	public static final String CONTENT = "Content";

	/**
	 * 转发的声音ID
	 */
	public static final String FORWARD_AUDIO = "ForwardAudioID";

	/**
	 * 转发的声音名
	 */
	public static final String FORWARD_AUDIO_NAME = "ForwardAudioName";

	/**
	 * 转发的声音GUID
	 */
	public static final String FORWARD_AUDIO_GUID = "ForwardAudioGUID";

	/**
	 * 转发的声音图标
	 */
	public static final String FORWARD_AUDIO_ICON = "ForwardAudioIcon";
	/**
	 * 转发的声音简介
	 */
	public static final String FORWARD_AUDIO_BRIEF = "ForwardAudioBrief";

	/**
	 * 点赞表主键
	 */
	public static final String CODE = "Code";

	/**
	 * 格式化时间
	 * 
	 * @param now
	 * @param time
	 * @return
	 */
	public static String formatReleaseTime(Date now, String time) {
		Date date = null;
		try {
			// Text that does not parse is returned unchanged instead of a label.
			date = FORMATTER.parse(time);
		} catch (ParseException e) {
			return time;
		}
		long nowl = now.getTime();
		// A time in the future counts as zero elapsed, which ends in "刚刚".
		long extra = nowl - date.getTime() > 0 ? nowl - date.getTime() : 0;
		// Splits the elapsed minutes into units using 30-day months. For example, 3 days 5 hours
		// is 4620 minutes: minute 0, then 77 hours gives hour 5, then 3 days gives day 3.
		extra = extra / 1000 /60;
		long minute = extra % 60;
		extra = extra / 60;
		long hour = extra % 24;
		extra = extra / 24;
		long day = extra % 30;
		extra = extra / 30;
		long month = extra % 30;
		long years = extra / 12;
		// More than 99 years elapsed gets a fixed label instead of a count.
		if (years > 99) {
			time = "上辈子";
		} else {
			long[] dates = new long[] { years, month, day, hour, minute };
			String[] unit = new String[] { "年前", "个月前", "天前", "小时前", "分钟前" };
			String dateString = "刚刚";
			// Only the largest nonzero unit is shown, so 3 days 5 hours gives "3天前". Under one
			// minute, every unit is 0 and "刚刚" stays.
			for (int i = 0; i < dates.length; i++) {
				if (dates[i] > 0) {
					dateString = dates[i] + unit[i];
					break;
				}
			}
			time = dateString;
		}
		return time;
	}

	/***
	 * 根据动态图片guid拼接图片URL
	 * 
	 * @param guid
	 * @return
	 */
	public static String getPhotoUrl(String guid) {
		return getPhotoUrl(guid, null);
	}

	/***
	 * 根据图片guid和目标缩放比例拼接缩放图片URL
	 * 
	 * @param guid
	 * @param scale
	 * @return
	 */
	public static String getPhotoUrl(String guid, String scale) {
		// Values starting with http:/ or https:/ come back unchanged. Anything else, null
		// included, is built by getPanURL. For guid "abc" and scale "200", the result is
		// file_download + "?guid=abc&time=99991230000000&Scale=200".
		if (guid == null || !(guid.startsWith("http:/")||guid.startsWith("https:/"))) {// 已是http链接的图片不再拼接
			String scaleSubfix = "";
			if (!TextUtils.isEmpty(scale))
				scaleSubfix = "&Scale=" + scale;
			guid = getPanURL(guid)+ scaleSubfix;
		}
		return guid;
	}

	/**
	 * 根据guid拼接URL
	 * @param guid 火盘协议文件guid
	 * @return 完整http链接
	 */
	public static String getPanURL(String guid) {
		// This checks contains rather than startsWith. A null guid yields "?guid=null&time=..."
		// through string concatenation.
		if (guid == null||(!guid.contains("http:/")&&!guid.contains("https:/")))
			return com.landalin.jntv.task.PanUrls.file_download + "?guid="
					+ guid + "&time=99991230000000";
		else
			return guid;
	}

	/**
	 * 格式化URL：容错处理，如果不是URL的guid转成URL
	 * @param guid
	 * @return 完整http链接
	 */
	public static String formURL(String guid) {
		// Any string containing "http" anywhere is returned unchanged. A null guid throws
		// NullPointerException here.
		if(guid.contains("http"))
			return guid;
		return com.landalin.jntv.task.PanUrls.file_download + "?guid="
		+ guid + "&time=99991230000000";
	}

	public static SpannableString getUserlink(String name, String userID) {
		SpannableString ss = new SpannableString(name);
		MyUrlSpan mUrlSpan = new MyUrlSpan("innerUser://"+userID);
		ss.setSpan(mUrlSpan, 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 获取图片URL中的GUID
	 * @param url
	 * @return guid
	 */
	public static String pickGUID(String url) {
		String guid = null;
		if(!TextUtils.isEmpty(url)){
			// Captures the non-space text between "guid=" and "&time". For
			// "...?guid=abc&time=99991230000000&Scale=200" it yields "abc". An empty url or no
			// match returns null.
			Pattern p = Pattern.compile("guid=(\\S+)\\&time");
			Matcher m = p.matcher(url);
			if (m.find()) {
				guid = m.group(1);
			}
		}
		return guid;
	}

	/**
	 * @param handleType
	 *            适配类型：0发布，1转发，2分享，3关注
	 * @return
	 */
	public static String getAction(String handleType) {
		String string = "";
		// A switch on a String throws NullPointerException for null. Any value other than "1" to
		// "3", "0" included, gives "发布了".
		switch (handleType) {
		case "1":
			string = "转发了";
			break;
		case "2":
			string = "分享了";
			break;
		case "3":
			string = "关注了";
			break;
		default:
			string = "发布了";
			break;
		}
		return string;
	}

	/**
	 * 根据对象类型判断获取图标居中位置显示的文字
	 * @param objType
	 * @return
	 */
	public static String getObjectType(String objType) {
		String string = "";
		// Only "2", "3" and "4" get their own label. Anything else, null included, gives "动态".
		if ("2".equals(objType)) {
			string = "声音";
		} else if ("3".equals(objType)) {
			string = "直播";
		} else if ("4".equals(objType)) {
			string = "活动";
		}else {
			string = "动态";
		}
		return string;
	}
}
