/*
 * Starts ShareListActivity with the content to share packed as Intent extras. Both public entry
 * points build the same base Intent through shareIntent and differ in the shareType extra
 * ("typeNoPlay" or "typePlay"). The playing variant adds the audio URL, title and author on top.
 * SHARE_TYPE_ARRAY holds the platform labels in display order.
 */
package com.landalin.jntv.tool;

import android.content.Context;
import android.content.Intent;

import com.landalin.jntv.activity.ShareListActivity;

/**
 * 分享平台列表，以及打开分享列表页 ShareListActivity（与 ActivityTool.share 传同样的参数）。
 */
public class ShareConstant {

	/** 顺序与 ShareListActivity 的图标和点击位置一致 */
	public static String[] SHARE_TYPE_ARRAY = { "微信好友", "微信朋友圈", "QQ空间", "QQ好友", "新浪微博", "人人网", "短信" };

	/**
	 * 分享不带音频的内容（专辑、活动等）。
	 */
	public static void share2ThirdPlatformNoPlay(Context context, byte[] thumb, String imageUrl, String title,
			String content, String redirectUrl) {
		context.startActivity(shareIntent(context, "typeNoPlay", thumb, imageUrl, title, content, redirectUrl));
	}

	/**
	 * 分享正在播放的音频，另带音频地址、标题和作者。
	 */
	public static void share2ThirdPlatformPlaying(Context context, byte[] thumb, String imageUrl, String title,
			String content, String redirectUrl, String musicUrl, String musicTitle, String musicAuthor) {
		// The music extras are added after the shared ones, so a "typePlay" Intent carries nine
		// extras and a "typeNoPlay" one carries six.
		Intent intent = shareIntent(context, "typePlay", thumb, imageUrl, title, content, redirectUrl);
		intent.putExtra("musicUrl", musicUrl);
		intent.putExtra("musicTitle", musicTitle);
		intent.putExtra("musicAuthor", musicAuthor);
		context.startActivity(intent);
	}

	/**
	 * Builds the explicit Intent shared by both entry points, and puts each argument in unchanged
	 * under a fixed key, including a null thumb.
	 */
	private static Intent shareIntent(Context context, String shareType, byte[] thumb, String imageUrl, String title,
			String content, String redirectUrl) {
		Intent intent = new Intent(context, ShareListActivity.class);
		intent.putExtra("shareType", shareType);
		intent.putExtra("bitmapInByte", thumb);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("redirectUrl", redirectUrl);
		return intent;
	}
}
