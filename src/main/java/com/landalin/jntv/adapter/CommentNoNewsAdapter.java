/*
 * Lists player comments from a JSONArray, showing the poster's icon, name, formatted release time
 * and text. setData replaces the array, while apendData joins a new page onto it through
 * FileUtil.jsonArrayJoin. Both fetch the shared ImageLoader and redraw. Release times are
 * formatted against mDate, a reference instant that only setData resets.
 */
package com.landalin.jntv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 播放器评论
 */
public class CommentNoNewsAdapter extends BaseAdapter {

	private JSONArray mArr;
	/**
	 * Set in setData and apendData; calling getView before either fails on a null loader.
	 */
	private ImageLoader mImageLoader;
	/**
	 * This serves as the reference "now" for release times. apendData leaves it alone, so appended
	 * pages are timed against the moment of the last setData.
	 */
	private Date mDate = new Date();

	public void setData(JSONArray arr) {
		mImageLoader = ImageLoader.getInstance();
		mDate = new Date();
		mArr = arr;
		this.notifyDataSetChanged();
	}

	public void apendData(JSONArray jsonArray) {
		mImageLoader = ImageLoader.getInstance();
		List<JSONArray> list = new ArrayList<JSONArray>();
		// The existing entries go first and the new page second, so appended comments appear at
		// the bottom.
		list.add(this.mArr);
		list.add(jsonArray);
		mArr = FileUtil.jsonArrayJoin(list);
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mArr == null ? 0 : mArr.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArr.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		H h;

		if (convertView == null) {
			h = new H();
			// Inflates with the application context, since this adapter keeps no Context of its
			// own.
			convertView = LayoutInflater.from(JNTVApplication.getAppContext())
					.inflate(R.layout.listitem_playing_comment, null);
			h.icon = (ImageView) convertView.findViewById(R.id.civ_user);
			h.name = (TextView) convertView.findViewById(R.id.tv_name);
			h.date = (TextView) convertView.findViewById(R.id.tv_time);
			h.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(h);
		} else {
			h = (H) convertView.getTag();
		}

		JSONObject item = getItem(position);

		if (item != null) {
			item.optString("F_CRUserIcon");
			mImageLoader.displayImage(Dynamic.getPhotoUrl(item
					.optString("F_CRUserIcon")), h.icon, DisplayOptions
					.imageOpts());
			h.name.setText(item.optString("F_CRUserName"));
			// The time is formatted against mDate, not a fresh clock reading taken at bind time.
			h.date.setText(Dynamic.formatReleaseTime(mDate,
					item.optString("F_CRDATE")));
			h.content.setText(item.optString("Content"));

		}

		return convertView;
	}

	private class H {
		private ImageView icon;
		private TextView name;
		private TextView date;
		private TextView content;
	}

}
