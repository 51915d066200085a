/*
 * Fills listitem_comment rows with comments received from other users, read from a JSONArray that
 * setData replaces and appendData extends page by page. Each row shows the commenter's icon and
 * name, a fixed label, a time formatted with mDate, and the comment text. Tapping the name opens
 * AnchorActivity with the commenter's F_CRUser id. mDate is taken once when the adapter is built.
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
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class RsvCommentAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mJsonArray = null;
	private Date mDate = new Date();

	public RsvCommentAdapter(Context context) {
		mContext = context;
	}

	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
		notifyDataSetChanged();
	}

	/**
	 * Creates the array on first use and copies each element of the new page in order. A null page
	 * still triggers a redraw.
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
		// Returns null when the position is out of range or the element is not a JSON object.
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
		// item is final so that the click listener below can read it when the name is tapped
		// later.
		final JSONObject item = getItem(position);
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.optString("F_CRUserIcon")), holder.photo,
				DisplayOptions.photoOpts());
		holder.commenter.setText(item.optString("F_CRUserName"));
		holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
		// A new listener replaces any listener left from the previous row this view showed, so a
		// recycled view opens the user of its current item.
		holder.commenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AnchorActivity.class);
				intent.putExtra("userId", item.optString("F_CRUser"));
				mContext.startActivity(intent);
			}
		});
		holder.commented.setText("评论了我");
		holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
		holder.time.setText(Dynamic.formatReleaseTime(mDate, item.optString("F_CRDATE")));
		holder.content.setText(item.optString("Content"));
		return convertView;
	}
}
