/*
 * Static helpers that each build an explicit Intent for one screen, attach the extras that screen
 * reads and start it from the given Context. The activity helper picks its target class from the
 * JSON "Status" field and forwards the whole object as a string.
 */
package com.landalin.jntv.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.landalin.jntv.activity.ActivityOver;
import com.landalin.jntv.activity.ActivitySignUpDetail;
import com.landalin.jntv.activity.ActivityVoting;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.PlayingLiveActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

public class RedirectActivity {
	public static final void redirect2AnchorActivity(Context packageContext,String userId) {
		Intent intent = new Intent(packageContext, AnchorActivity.class);
		intent.putExtra("userId", userId);
		packageContext.startActivity(intent);
	}
	
	public static final void redirect2PlayingNoLiveActivity(Context packageContext,List<Media> mediaList,int currentIndex){
		Intent intent = new Intent(packageContext, PlayingNoLiveActivity.class);
		// The cast needs the caller's list to really be an ArrayList; any other List type throws
		// ClassCastException.
		intent.putParcelableArrayListExtra("media", (ArrayList<? extends Parcelable>) mediaList);
		intent.putExtra("index", currentIndex);
		packageContext.startActivity(intent);
	}
	
	public static final void redirect2PlayingLiveActivity(Context packageContext,Media media) {
		Intent intent = new Intent(packageContext, PlayingLiveActivity.class);
		intent.putExtra("media", media);
		packageContext.startActivity(intent);
	}
	
	public static final void redirect2Activity(Context packageContext,JSONObject activityObject){
		Intent intent = null;
		// A missing "Status" defaults to "2". For example, "3" opens ActivityVoting, "4" opens
		// ActivityOver, and any other value such as "1" falls back to ActivitySignUpDetail.
		switch(activityObject.optString("Status", "2")){
		case "2":
			intent = new Intent(packageContext, ActivitySignUpDetail.class);
			break;
		case "3":
			intent = new Intent(packageContext, ActivityVoting.class);
			break;
		case "4":
			intent = new Intent(packageContext, ActivityOver.class);
			break;
		default:
			intent = new Intent(packageContext, ActivitySignUpDetail.class);
			break;
		}
		// Sent as a string because Intent extras cannot carry a JSONObject directly.
		intent.putExtra("jsonObject", activityObject.toString());
		packageContext.startActivity(intent);
	}
}
