/*
 * Lists people with a photo and a name per row, taken from a JSONArray. The constructor's mode
 * picks which JSON keys are read: mode 1 reads FanIcon and FanName, and any other value reads
 * UserIcon and UserName. getView reuses rows through a VH holder kept in the tag and hands filling
 * to bindViews, which is public so callers can refill a holder themselves.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ChooseFocusAdapter extends BaseAdapter {

	private JSONArray mArray;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private Context mContext;
	private int mMode = 1; //1表示粉丝，其他表示用户


	public ChooseFocusAdapter(Context context,int mode) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		mMode = mode;
	}

	Context getContext() {
		return mContext;
	}

	public void setData(JSONArray arr) {
		mArray = arr;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {

		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH h;
		if (convertView == null) {
			h = new VH();

			// Each row also caches the RadioButton under btn_focus_anchor in the holder, but
			// neither getView nor bindViews sets its state.
			convertView = mLayoutInflater.inflate(
					R.layout.listitem_choose_focus_fan, null);
			h.anchorPhoto = (ImageView) convertView
					.findViewById(R.id.iv_anchor_photo);
			h.anchorName = (TextView) convertView
					.findViewById(R.id.tv_anchor_name);
			h.focusAnchorBtn = (RadioButton) convertView
					.findViewById(R.id.btn_focus_anchor);

			convertView.setTag(h);
		} else {
			h = (VH) convertView.getTag();
		}

		JSONObject item = getItem(position);
		bindViews(h, item);

		return convertView;
	}

	/**
	 * A null item leaves the holder's views as they were. Example: in mode 2,
	 * {"UserIcon":"a.jpg","UserName":"x"} loads Dynamic.getPhotoUrl("a.jpg") into the photo and
	 * shows "x".
	 */
	public void bindViews(VH h, JSONObject item) {
		if (item != null) {

			String userIconParam;
			String userNameParam;
			if(mMode == 1){
				userIconParam = "FanIcon";
				userNameParam = "FanName";
			}else{
				userIconParam = "UserIcon";
				userNameParam = "UserName";
			}
			mImageLoader.displayImage(
					Dynamic.getPhotoUrl(item.optString(userIconParam)),
					h.anchorPhoto, DisplayOptions.imageOpts());
			h.anchorName.setText(item.optString(userNameParam));

		}
	}

	public class VH {
		public ImageView anchorPhoto;
		public TextView anchorName;
		public TextView anchorInfo;
		public RadioButton focusAnchorBtn;
	}

}
