/*
 * Static helpers for activity and broadcast screens: a hotline picker that dials the chosen
 * number, launchers for the share and comment screens built from an item's JSON, and binders that
 * fill a list row's images, publisher name, time and status icons. The JSON-based methods read
 * fields with opt getters, so an absent key gives an empty string rather than an exception.
 */
package com.landalin.jntv.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.PlayingCommentActivity;
import com.landalin.jntv.activity.ShareListActivity;
import com.landalin.jntv.db.Dynamic;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ActivityTool {
	
	/**
	 * 热线电话拨打的方法 ，活动详情页 和 僚机详情页热线拨打功能，
	 * @param activity 当前的Activity环境
	 * @param jsonObject 热线json对象
	 */
	public static void callPhone(final Context activity,JSONObject jsonObject) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		ArrayList<String> hotLines = new ArrayList<>();
		// Only HotLine1 and HotLine2 are read; a value that is blank after trimming is skipped, so
		// the list holds zero to two numbers.
		for(int i = 1;i <= 2;i++){
			String key = "HotLine"+i;
			String hotLine = jsonObject.optString(key).trim();
			if(!TextUtils.isEmpty(hotLine)){
				hotLines.add(hotLine);
			}
		}
		// With no number, no dialog is shown at all.
		if(hotLines.size()>0){
			
			final String[] hotLineArray = hotLines.toArray(new String[hotLines.size()]);
			
			builder.setTitle("热线电话") 
					.setItems(hotLineArray, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int id) { 
							dialog.cancel();
							// 拨打电话方法实现
							Intent intent = new Intent(
									Intent.ACTION_CALL, 
					                Uri.parse("tel:"+hotLineArray[id])); 
							// id is the tapped row, which matches hotLineArray's index;
							// ACTION_CALL places the call directly and needs the CALL_PHONE
							// permission.
							activity.startActivity(intent);
						}
					})
					.setCancelable(true)
					.setNegativeButton(R.string.cancel, null).show();
		}
	}
	
	/***
	 * 分享的操作
	 * @param context 当前的Activity环境，分享地需要
	 * @param bitmap  目前分享需要的用户当前界面的屏幕快照
	 * @param jsonObject broadcastObject
	 */
	public static void share(Context context,Bitmap bitmap,JSONObject jsonObject) {
		// The share text is the item Name followed by a fixed recommendation phrase; a missing
		// Name leaves only the phrase.
		String contentString = jsonObject.optString("Name") + " 很不错哦，推荐你关注！ ";
		Intent intent = new Intent(context, ShareListActivity.class);
		intent.putExtra("shareType", "typeNoPlay");
		// 添加点击分享时需传输的byteArray
		byte[] bitmapByte = ShareUtil.bmpToByteArray(bitmap,false);
		intent.putExtra("bitmapInByte", bitmapByte);
		// 封面图片地址
		String iconPathString = Dynamic.getPhotoUrl(jsonObject.optString(
				"Icon", ""));
		// When Dynamic.getPhotoUrl returns null for the Icon value, a fixed fallback image address
		// is sent instead.
		if (iconPathString != null) {
			intent.putExtra("imageUrl", iconPathString);
		} else {
			intent.putExtra("imageUrl",
					"http://g.hiphotos.baidu.com/image/pic/item/c2fdfc039245d688928e0339a0c27d1ed31b249a.jpg");
		}
		intent.putExtra("title", jsonObject.optString("Name"));
		intent.putExtra("content", contentString);
		intent.putExtra("redirectUrl", "http://www.fm-portal.example/");
		context.startActivity(intent);
	}
	
	
	/**
	 * 进行评论的操作
	 * @param context 当前的Activity环境，评论的时候需要使用
	 * @param jsonObject broadcastObject,具体显示在评论列表中，加以区分开刚才评论对象的用途
	 */
	public static void comment(Context context,JSONObject jsonObject) {
		Intent intent = new Intent(context, PlayingCommentActivity.class);
		// RowKey identifies the commented item and F_CRUser its publisher; comment_type is always
		// 4 for calls from here.
		intent.putExtra("subject_id", jsonObject.optString("RowKey"));
		intent.putExtra("publisher_id", jsonObject.optString("F_CRUser"));
		intent.putExtra("comment_type", 4);
		context.startActivity(intent);
	}
	
	/**
	 * 我的—>我的广播—->活动的设置item内容
	 * @param jsonObject 对应的json对象
	 * @param coverView 封面图片所在的ImageView
	 * @param iconView  头像图片所在的ImageView
	 * @param nameView  发布者的name所在的TextView对象
	 * @param timeView  发布的时间所在的TextView
	 */
	public static void  setActivityOtherMsg(JSONObject jsonObject,ImageView coverView,ImageView iconView,TextView nameView,TextView timeView){
		// coverView may be null to skip the cover, but iconView, nameView and timeView must not be
		// null.
		if (coverView != null) {
			ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(jsonObject.optString("Icon")), 
					coverView,DisplayOptions.photoOpts());
		}
		ImageLoader.getInstance().displayImage(
				Dynamic.getPhotoUrl(jsonObject.optString("F_CRUserIcon")),
				iconView, DisplayOptions.photoOpts());
		// Falls back to "未知" only when F_CRUserName is absent.
		nameView.setText(jsonObject.optString("F_CRUserName", "未知"));
		String timeString = jsonObject.optString("F_CRDATE");
		Date mDate = new Date();
		// The current Date is passed together with F_CRDATE for Dynamic.formatReleaseTime to
		// format against.
		timeView.setText(Dynamic.formatReleaseTime(mDate, timeString));
	}
	
	
	/**
	 *  有关活动Item逻辑处理
	 * @param type 活动的状态   2:报名    3：投票     4：已结束    其他：进行中
	 * @param statusIcon 活动的状态图标
	 * @param hotIcon 活动的热门标识
	 * @param newIcon 活动的最新标识，可为null
	 */
	
	public static void setActivitySmallIcon(final String type,ImageView statusIcon,ImageView hotIcon,ImageView newIcon) {
		
		// A null type throws NullPointerException in this String switch.
		switch (type) {
		case "2":
			if (newIcon != null) {
				newIcon.setVisibility(View.VISIBLE);
			}
			hotIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.signup_icon);
			break;
		case "3":
			if (newIcon != null) {
				newIcon.setVisibility(View.VISIBLE);
			}
			hotIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.voting_icon);
			break;
		// Only an ended activity ("4") hides newIcon, and it uses INVISIBLE so the row keeps its
		// layout space; hotIcon is shown in every case.
		case "4":
			if (newIcon != null) {
				newIcon.setVisibility(View.INVISIBLE);
			}
			hotIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.over_icon);
			break;
		// Any other value, for example "1" or "5", shows the same icons as "2".
		default:
			if (newIcon != null) {
				newIcon.setVisibility(View.VISIBLE);
			}
			hotIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.signup_icon);
			break;
		}
	}
}
