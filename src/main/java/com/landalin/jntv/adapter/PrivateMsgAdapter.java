/*
 * Fills listitem_comment rows from a JSONArray of message objects: private messages or @ mentions,
 * received or sent, as chosen by the type given to the constructor. setData replaces the array and
 * appendData adds one page after another to it, and both trigger a redraw. getView reads different
 * JSON keys for each type to get the avatar, name, time and text. It also attaches a click
 * listener that opens AnchorActivity for the other user. Times are formatted with mDate, a Date
 * taken once when the adapter is built.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.view.CircleImageView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class PrivateMsgAdapter extends BaseAdapter {

	/** 收到的私信 */
	public static final int RSV_PRIVATE_MSG_TAG = 0;

	/** 私信给他人 */
	public static final int SENT_PRIVATE_MSG_TAG = 1;

	/** 收到的@ */
	public static final int RSV_AT_ME_TAG = 2;

	/** 发给他人的@ */
	public static final int SENT_AT_ME_TAG = 3;

	/** 区分私信还是@消息 */
	private int mAdapterType = -1;

	private Context mContext;
	private JSONArray mJsonArray = null;
	/**
	 * Created once at construction and never refreshed here, so every row's time is formatted with
	 * this same Date.
	 */
	private Date mDate = new Date();

	/**
	 * adapterType should be one of the four *_TAG constants. With any other value, getView matches
	 * no case, so name, time and content stay null and no click listener is set.
	 */
	public PrivateMsgAdapter(Context context, int adapterType) {
		mContext = context;
		mAdapterType = adapterType;
	}

	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
		notifyDataSetChanged();
	}

	/**
	 * Creates the array on first use, then copies each element of the new page in order. A null
	 * page only triggers the redraw. optJSONObject yields null for any element that is not a JSON
	 * object.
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
		// optJSONObject returns null for a position out of range or for an element that is not an
		// object.
		return mJsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycles convertView through its CommentHolder tag, then fills the row in one switch on
	 * mAdapterType. The type is fixed for each adapter, so every row follows the same branch.
	 */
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
		String iconUrl = null;
		String userName = null;
		String time = null;
		String content = null;

		switch (mAdapterType) {
		// Received private message: the sender's icon and name come from the F_CRUser keys, and
		// the name is clickable.
		case RSV_PRIVATE_MSG_TAG:
			iconUrl = item.optString("F_CRUserIcon");
			userName = item.optString("F_CRUserName");
			time = item.optString("F_CRDATE");
			content = item.optString("Content");
			holder.commenter.setText(userName);
			holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
			holder.commenter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AnchorActivity.class);
					String userId = null;
					// The listener switches on mAdapterType again when the click happens. Received
					// types take the sender's F_CRUser, and sent types take the recipient's
					// ToUserID.
					switch (mAdapterType) {
					case RSV_PRIVATE_MSG_TAG:
					case RSV_AT_ME_TAG:
						userId = item.optString("F_CRUser");
						break;
					case SENT_PRIVATE_MSG_TAG:
					case SENT_AT_ME_TAG:
						userId = item.optString("ToUserID");
						break;
					default:
						break;
					}
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			break;
		// Sent private message: the icon and name are the recipient's, read from the ToUser keys.
		case SENT_PRIVATE_MSG_TAG:
			iconUrl = item.optString("ToUserIcon");
			userName = item.optString("ToUserName");
			time = item.optString("F_CRDATE");
			content = item.optString("Content");
			holder.commenter.setText(userName);
			holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
			holder.commenter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AnchorActivity.class);
					String userId = null;
					switch (mAdapterType) {
					case RSV_PRIVATE_MSG_TAG:
					case RSV_AT_ME_TAG:
						userId = item.optString("F_CRUser");
						break;
					case SENT_PRIVATE_MSG_TAG:
					case SENT_AT_ME_TAG:
						userId = item.optString("ToUserID");
						break;
					default:
						break;
					}
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			break;
		case RSV_AT_ME_TAG:
			iconUrl = item.optString("F_CRUserIcon");
			userName = item.optString("F_CRUserName");
			time = item.optString("F_CRDATE");
			// Content may hold either plain text or a JSON object. Anything containing "{" is
			// parsed and its CommentContent is shown, so {"CommentContent":"hi"} shows hi, while
			// "hello" is shown as it is. If parsing fails, the exception is printed and content
			// stays null.
			try {
				String contentString = item.optString("Content");
				if (contentString.contains("{")) {
					content = new JSONObject(contentString).optString("CommentContent");
				} else {
					content = contentString;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Declared here, but because of switch scoping it is also assigned in the
			// SENT_AT_ME_TAG case below.
			String passiveObject = " @我 ";
			holder.commenter.setText(userName);
			holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
			holder.commented.setText(passiveObject);
			holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
			holder.commenter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AnchorActivity.class);
					String userId = null;
					switch (mAdapterType) {
					case RSV_PRIVATE_MSG_TAG:
					case RSV_AT_ME_TAG:
						userId = item.optString("F_CRUser");
						break;
					case SENT_PRIVATE_MSG_TAG:
					case SENT_AT_ME_TAG:
						userId = item.optString("ToUserID");
						break;
					default:
						break;
					}
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			break;
		// Sent mention: the roles of the two text views swap. commenter holds the fixed label in
		// the normal color, and commented holds the recipient's name in the user color, which is
		// why the click listener goes on commented.
		case SENT_AT_ME_TAG:
			iconUrl = item.optString("ToUserIcon");
			userName = item.optString("ToUserName");
			time = item.optString("F_CRDATE");
			try {
				String contentString = item.optString("Content");
				if (contentString.contains("{")) {
					content = new JSONObject(contentString).optString("CommentContent");
				} else {
					content = contentString;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			passiveObject = "我\t@";
			holder.commenter.setText(passiveObject);
			holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
			holder.commented.setText(userName);
			holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
			holder.commented.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AnchorActivity.class);
					String userId = null;
					switch (mAdapterType) {
					case RSV_PRIVATE_MSG_TAG:
					case RSV_AT_ME_TAG:
						userId = item.optString("F_CRUser");
						break;
					case SENT_PRIVATE_MSG_TAG:
					case SENT_AT_ME_TAG:
						userId = item.optString("ToUserID");
						break;
					default:
						break;
					}
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			break;
		}
		// Runs for every type after the switch. The icon key chosen above is passed through
		// Dynamic.getPhotoUrl before the image loads.
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(iconUrl), holder.photo, DisplayOptions.photoOpts());
		holder.time.setText(Dynamic.formatReleaseTime(mDate, time));
		holder.content.setText(content);
		return convertView;
	}
}
