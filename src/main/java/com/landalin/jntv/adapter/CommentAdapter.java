/*
 * Renders comments as TextViews built in code rather than inflated from a layout. Each comment's
 * text is assembled in a SpannableStringBuilder from Dynamic.getUserlink pieces and the content.
 * Its form depends on CommentType.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

	private JSONArray mComments;
	private Context mContext;

	public CommentAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The array is stored without notifyDataSetChanged, so the caller has to refresh the list
	 * after calling this.
	 */
	public void applyData(JSONArray comments) {
		mComments = comments;
	}

	@Override
	public int getCount() {

		return mComments == null ? 0 : mComments.length();
	}

	@Override
	public JSONObject getItem(int position) {

		return mComments.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// New rows are plain wrapping TextViews at text size 14 with 6 pixels of padding on
			// each side, coloured with text_color.
			TextView tv = new TextView(mContext);
			tv.setTextSize(14);
			tv.setSingleLine(false);
			tv.setPadding(6, 6, 6, 6);
			tv.setTextColor(mContext.getResources().getColor(
					R.color.text_color));
			convertView = tv;
		}

		TextView tv = (TextView) convertView;

		JSONObject item = getItem(position);
		if (item != null) {

			SpannableStringBuilder ssb = new SpannableStringBuilder();

			// optString returns "" for a missing key, so a comment without a type falls to the
			// empty case below.
			String commentType = item.optString("CommentType");
			String commentUser = item.optString("F_CRUser");
			String commentUserName = item.optString("F_CRUserName");
			String comment = item.optString("Content");

			// Type "2" gives "name：content", and type "3" gives "name回复target：content" with both
			// names as user links. Any other type leaves the builder empty, so the row shows no
			// text.
			if ("2".equals(commentType)) {

				ssb.append(Dynamic.getUserlink(commentUserName, commentUser));
				ssb.append("：");
				ssb.append(comment);

			} else if ("3".equals(commentType)) {

				String toUserId = item.optString("ToUserID");
				String toUserName = item.optString("ToUserName");

				ssb.append(Dynamic.getUserlink(commentUserName, commentUser));
				ssb.append("回复");
				ssb.append(Dynamic.getUserlink(toUserName, toUserId));
				ssb.append("：");
				ssb.append(comment);
			}

			tv.setText(ssb);
		}

		return convertView;
	}

}
