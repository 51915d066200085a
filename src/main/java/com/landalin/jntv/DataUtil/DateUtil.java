/*
 * Date helpers for programme listings: shifting the current moment by whole days, and trimming a
 * time string to hours and minutes.
 */
package com.landalin.jntv.DataUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期与节目时间的工具方法。
 */
public class DateUtil {

	/**
	 * 今天的此刻加上 dayOffset 天：-1 昨天，0 今天，1 明天。
	 */
	public static Date getDate(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls across month and year ends, so a month's last day plus 1
		// gives the next month's first day.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return calendar.getTime();
	}

	/**
	 * 把节目的开始/结束时间整理成 HH:mm：小时补足两位，去掉秒，如 "8:30:00" 为 "08:30"。
	 * 不含 ":" 的原样返回。
	 */
	public static String getFormatTime(String time) {
		String[] parts = time.split(":");
		if (parts.length < 2) {
			return time;
		}
		String hour = parts[0].trim();
		String minute = parts[1].trim();
		// Only a one-digit hour is padded and minutes stay as given, so "8:5" gives "08:5".
		return (hour.length() < 2 ? "0" + hour : hour) + ":" + minute;
	}
}
