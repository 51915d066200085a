/*
 * Shows the media items the current user has praised, one row per JSON object in a list. setData
 * replaces the backing JSONArray and appendData copies entries onto its end; both call
 * notifyDataSetChanged so the list redraws. getView reuses row views through a holder kept in the
 * view tag, then fills the target user's avatar and name, the object type, a relative time and
 * emoji-converted subject text. Tapping the name opens AnchorActivity for the row's ToUserID.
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

public class SentGoodAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Created once with the adapter, so every row's relative time is measured against this same
	 * instant rather than the moment it is drawn.
	 */
	private Date mDate = new Date();
	
	private JSONArray mJsonArray;
	private EmojiUtils mEmojiUtils;
	
	public SentGoodAdapter(Context context) {
		mContext = context;
		mEmojiUtils = EmojiUtils.getInstance(mContext);
	}
	
	public void setData(JSONArray arr) {
		mJsonArray = arr;
		notifyDataSetChanged();
	}
	
	public void appendData(JSONArray arr) {
		// A null backing array is created here, so appending before setData still works.
		if (mJsonArray == null) {
			mJsonArray = new JSONArray();
		}
		// A null argument only triggers a redraw; nothing is added.
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				mJsonArray.put(arr.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before any data is set, the list reports zero rows, so getItem is not reached.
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
		
		CommentHolder holder = null;
		// Inflate and look up child views only for a new row; recycled rows get their cached views
		// back from the tag.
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
		
		// Final so the click listener below captures this row's object.
		final JSONObject item = getItem(position);
		
	    ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.optString("ToUserIcon")), holder.photo, DisplayOptions.photoOpts());
	    holder.commenter.setText("我赞了");
	    holder.commenter.setTextColor(mContext.getResources().getColor(R.color.color_comment_normal));
	    holder.commented.setText(item.optString("ToUserName"));
	    holder.commented.setTextColor(mContext.getResources().getColor(R.color.color_comment_user));
	    // The listener is replaced on every bind, so a recycled row opens the user of the row it
	    // now shows.
	    holder.commented.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AnchorActivity.class);
				intent.putExtra("userId", item.optString("ToUserID"));
				mContext.startActivity(intent);
			}
		});
	    holder.what.setText("的" + Dynamic.getObjectType(item.optString("ObjectType")));
		holder.time.setText(Dynamic.formatReleaseTime(mDate, item.optString("F_CRDATE")));
		FileUtil.setTextContent(holder.content, mEmojiUtils.convert(mContext, item.optString("SubjectName")));

		return convertView;
	}
	
}
