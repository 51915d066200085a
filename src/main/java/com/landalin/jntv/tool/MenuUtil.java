package com.landalin.jntv.tool;

import android.app.Activity;

import com.landalin.jntv.task.QueryListenAudio;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

/**
 * 节目单的操作。
 */
public class MenuUtil {

	/**
	 * 回听已播完的节目：查询该节目当天的回放地址并播放（QueryListenAudio）。
	 * @param program D_Program 行
	 * @param date 播出日期 yyyy-MM-dd
	 * @param channel 所属频道
	 */
	public static void reviewListener(Activity activity, JSONObject program, String date, Media channel) {
		// The activity is passed twice: to the task's constructor and as the third execute
		// argument, after program and date.
		new QueryListenAudio(activity).execute(program, date, activity, channel);
	}
}
