/*
 * Fills a grid of anchors, each cell showing a square profile photo and a user name. The photo's
 * side length is computed once in the constructor from the screen width and the column count, and
 * every cell uses that size. setData swaps the array without requesting a redraw.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class AnchorAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private JSONArray mArray;
	private ImageLoader mImageLoader;
	private int mImageSize; 
	private final int mNumOfCols;
	
	public AnchorAdapter(Context ctx,int numOfCols) {
		mContext = ctx;
		mNumOfCols = numOfCols;
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
		// The side length is the screen width split evenly across the columns, minus 30dp
		// converted to pixels. For example, a 1080-pixel screen with 4 columns gives 270 pixels
		// less that margin. Integer division drops any remainder, and numOfCols must not be zero.
		mImageSize = ctx.getResources().getDisplayMetrics().widthPixels/mNumOfCols-FileUtil.dip2px(mContext, 30.0F);
	}

	public void setData(JSONArray arr) {
		mArray = arr;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.griditem_anchor, null);
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			// The square size is applied only when a cell is first inflated; recycled cells keep
			// it.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mImageSize, mImageSize);
			viewHolder.photo.setLayoutParams(lp);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final JSONObject item = getItem(position);
		if(item!=null){
			viewHolder.name.setText(item.optString("UserName"));
			mImageLoader.displayImage(Dynamic.getPhotoUrl(item.optString("Profile")), viewHolder.photo, 
					DisplayOptions.imageOpts());
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView photo;
		private TextView name;
	}
}
