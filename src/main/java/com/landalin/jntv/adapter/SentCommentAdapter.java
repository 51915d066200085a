/*
 * Fills listitem_comment rows with comments the user has sent, read from a JSONArray that setData
 * replaces and appendData extends. Each row shows the target's icon, a fixed label, the commented
 * subject or user, a time formatted with mDate, and the comment text. Tapping the subject either
 * opens the user's page directly or starts a Model12 lookup. The lookup's callback, one of three
 * inner classes, opens the fetched audio, live stream or activity.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.Model12;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

import uk.co.senab.photoview.DisplayOptions;

public class SentCommentAdapter extends BaseAdapter {

	public static final String TYPE_SEND_COMMENT = "0";

	private Context mContext;
	private JSONArray mJsonArray;
	private Date mDate = new Date();
	private String mFragmentType;

	public SentCommentAdapter(Context context) {
		mContext = context;
	}

	public void setFragmentType(String fragmentType) {
		mFragmentType = fragmentType;
	}

	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
		notifyDataSetChanged();
	}

	/**
	 * Creates the array on first use and copies each element of the page in order. A null page
	 * only triggers the redraw.
	 */
	public void appendData(JSONArray jsonArray) {
		if (mJsonArray == null) {
			mJsonArray = new JSONArray();
		}
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				mJsonArray.put(jsonArray.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mJsonArray == null ? 0 : mJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mJsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			holder = new CommentHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, null);
			holder.photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
			holder.commenter = (TextView) convertView.findViewById(R.id.tv_commenter);
			holder.commented = (TextView) convertView.findViewById(R.id.tv_commented);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		final JSONObject item = getItem(position);
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.optString("ToUserIcon")), holder.photo,
				DisplayOptions.photoOpts());
		holder.commenter.setText("我评论了");
		holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));

		// TextUtils.isEmpty covers both null and "", so a row whose SubjectName is "" shows its
		// ToUserName instead.
		String commentObject = item.optString("SubjectName");
		if (TextUtils.isEmpty(commentObject)) {
			commentObject = item.optString("ToUserName");
		}
		holder.commented.setText(commentObject);
		holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
		holder.commented.setOnClickListener(new View.OnClickListener() {
			// ObjectType: 1:主播id (跳转主播个人中心) 2: 回听id (跳转回听播放) 3: 直播id(跳转直播播放) 4: 活动id(跳转活动)

			@Override
			public void onClick(View v) {
				// optString returns "" rather than null for a missing key, so this string switch
				// cannot throw on null. An unknown or missing type falls to default and does
				// nothing.
				switch (item.optString("ObjectType")) {
				case "1":
					RedirectActivity.redirect2AnchorActivity(mContext, item.optString("ToUserID"));
					break;
				case "2":
					// The lookup runs through Model12 with a name string and the item's SubjectID.
					// The redirect happens only in AudioCallback, after a result arrives.
					Model12 model12 = new Model12(new AudioCallback(), "D_Audio", item.optString("SubjectID"));
					model12.execute();
					break;
				case "3":
					model12 = new Model12(new LiveCallback(), "D_Media", item.optString("SubjectID"));
					model12.execute();
					break;
				case "4":
					model12 = new Model12(new ActivityCallback(), "D_Activity", item.optString("SubjectID"));
					model12.execute();
					break;
				default:
					break;
				}
			}
		});
		holder.time.setText(Dynamic.formatReleaseTime(mDate, item.optString("F_CRDATE")));

		holder.content.setText(item.optString("Content"));
		return convertView;
	}

	/** 获取audio对象 */
	private class AudioCallback implements ModelCallback {

		@Override
		public void onGetCorrectResult(Object object) {
			// Assumes the result is a JSONObject. It becomes a single Media in a new list, which
			// is passed with index 0, its only entry.
			JSONObject audioObject = (JSONObject) object;
			Media media = Media.fromJSON(audioObject);
			List<Media> mediaList = new ArrayList<Media>();
			mediaList.add(media);
			RedirectActivity.redirect2PlayingNoLiveActivity(mContext, mediaList, 0);
		}

		/**
		 * Does nothing, so no activity starts from this callback when the lookup fails.
		 */
		@Override
		public void onFail(String failMsg) {
		}
	}

	/** 获取live对象 */
	private class LiveCallback implements ModelCallback {

		@Override
		public void onGetCorrectResult(Object object) {
			JSONObject liveObject = (JSONObject) object;
			// Passes the true flag to Media.fromJSON for the live item, unlike the audio path,
			// which uses the one-argument form.
			Media media = Media.fromJSON(liveObject, true);
			RedirectActivity.redirect2PlayingLiveActivity(mContext, media);
		}

		@Override
		public void onFail(String failMsg) {
		}
	}

	/** 获取activity对象 */
	private class ActivityCallback implements ModelCallback {

		@Override
		public void onGetCorrectResult(Object object) {
			JSONObject activityObject = (JSONObject) object;
			// Hands the fetched JSON object straight to redirect2Activity without converting it.
			RedirectActivity.redirect2Activity(mContext, activityObject);
		}

		@Override
		public void onFail(String failMsg) {
		}
	}
}
