package com.landalin.jntv.tool;

import android.app.Activity;
import android.content.Intent;

import com.landalin.jntv.activity.PlayingLiveActivity;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

/**
 * 打开直播播放页。
 */
public class PlayUtil {

	/**
	 * 把一行直播数据转成 Media（Media.fromJSON(json, true)），作为 "media" 传给 PlayingLiveActivity。
	 */
	public static void schedulePlayLiveMedia(Activity activity, JSONObject media) {
		Intent intent = new Intent(activity, PlayingLiveActivity.class);
		intent.putExtra("media", Media.fromJSON(media, true));
		activity.startActivity(intent);
	}
}
