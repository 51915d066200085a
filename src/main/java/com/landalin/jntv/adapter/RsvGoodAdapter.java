/*
 * Fills listitem_comment rows with likes received from other users, read from a JSONArray that
 * setData replaces and appendData extends. Each row shows the liker's icon and clickable name, a
 * label built from the liked object's type, a time formatted with mDate, and the liked subject's
 * name after emoji conversion. The EmojiUtils instance is fetched once in the constructor and
 * reused for every row.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylatia.li.emotions.EmojiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.CircleImageView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class RsvGoodAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mJsonArray;
	/**
	 * Taken once at construction, so every row's time is formatted with this same Date.
	 */
	private Date mDate = new Date();
	private EmojiUtils mEmojiUtils;

	public RsvGoodAdapter(Context context) {
		mContext = context;
		mEmojiUtils = EmojiUtils.getInstance(mContext);
	}

	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
		notifyDataSetChanged();
	}

	/**
	 * Creates the array on first use and appends each element of the page in order. A null page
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
			holder.what = (TextView) convertView.findViewById(R.id.tv_comment_what);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		final JSONObject item = getItem(position);

		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.optString("F_CRUserIcon")), holder.photo,
				DisplayOptions.photoOpts());
		holder.commenter.setText(item.optString("F_CRUserName"));
		holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
		// The listener is set anew on each bind, so a recycled row opens the user of its current
		// item, read from F_CRUser.
		holder.commenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AnchorActivity.class);
				intent.putExtra("userId", item.optString("F_CRUser"));
				mContext.startActivity(intent);
			}
		});
		// The label appends the result of Dynamic.getObjectType for the item's ObjectType string,
		// which optString gives as "" when the key is missing.
		holder.commented.setText("赞了我的" + Dynamic.getObjectType(item.optString("ObjectType")));
		holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
		holder.time.setText(Dynamic.formatReleaseTime(mDate, item.optString("F_CRDATE")));
		// SubjectName passes through mEmojiUtils.convert, and FileUtil.setTextContent then puts
		// the result into the content view.
		FileUtil.setTextContent(holder.content, mEmojiUtils.convert(mContext, item.optString("SubjectName")));
		return convertView;
	}
}
