/*
 * Small helpers around AudioServiceController. A media's location string serves as its identity:
 * isMediaPlaying and playPauseLiveMedia compare it with the controller's current location to
 * decide between reporting, toggling and loading a new list. The JSONObject overload wraps one row
 * into a one-item list and reuses the list version.
 */
package com.landalin.jntv.tool;

import android.content.Context;

import com.landalin.jntv.model.RedirectActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

/**
 * 播放控制的常用操作。
 */
public class VLCTool {

	/**
	 * 打开点播播放页，从 index 开始播放 mediaList。
	 */
	public static void redirect2PlayingNoLive(Context context, ArrayList<Media> mediaList, int index) {
		RedirectActivity.redirect2PlayingNoLiveActivity(context, mediaList, index);
	}

	/**
	 * 只有该地址是控制器当前的媒体并且正在播放时才算在播放。
	 */
	public static boolean isMediaPlaying(AudioServiceController controller, String mediaLocation) {
		String cm = controller.getCurrentMediaLocation();
		// A null current location, a different location or a paused controller each give false.
		return cm != null && cm.equals(mediaLocation) && controller.isPlaying();
	}

	/**
	 * 与当前媒体地址相同则在暂停/播放间切换；否则把列表交给控制器，从 pos 开始播放。
	 */
	public static void playPauseLiveMedia(AudioServiceController controller, List<Media> mediaList, int pos) {
		String currentMedia = controller.getCurrentMediaLocation();
		// pos must be a valid index of mediaList, because get(pos) runs whenever a current
		// location exists.
		if (currentMedia != null && currentMedia.equals(mediaList.get(pos).getLocation())) {
			if (controller.isPlaying()) {
				controller.pause();
			} else {
				controller.play();
			}
		} else {
			controller.loadMedia(mediaList, pos, false);
		}
	}

	/**
	 * 对一条电台（D_Media 行）播放或暂停。
	 */
	public static void playPauseLiveMedia(AudioServiceController controller, JSONObject liveMedia) {
		List<Media> list = new ArrayList<Media>();
		// Wrapping the row as a one-item list at position 0 means that a second call for the same
		// station toggles it instead of reloading it.
		list.add(Media.fromJSON(liveMedia, true));
		playPauseLiveMedia(controller, list, 0);
	}
}
