/*
 * Grid of placeholder user cells that expands and collapses, with the last cell acting as the
 * toggle. getCount follows mExpanded: 20 cells when expanded and 8 when collapsed. The last cell
 * shows a collapse or expand icon, and the rest show the launcher icon with "用户" plus their
 * position. setExpanded does not redraw, so the caller has to notify the adapter after changing
 * it.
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

import com.landalin.dingdongfm.R;

public class ExpandableGridAdapter extends BaseAdapter {

	private boolean mExpanded = false;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mSuggestWidth;
	private int mPhotoSize;

	public ExpandableGridAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setExpanded(boolean expaned) {
		mExpanded = expaned;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Example: a width of 480 gives 480/4-12 = 108 pixel square photos. A width of zero or less
	 * keeps the old size.
	 */
	public void setSuggestWidth(int width) {
		mSuggestWidth = width;
		if (mSuggestWidth > 0) {
			mPhotoSize = mSuggestWidth / 4 - 12;
		}
	}

	@Override
	public int getCount() {

		return mExpanded ? 20 : 8;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		H h;

		if (convertView == null) {

			h = new H();

			convertView = mLayoutInflater.inflate(R.layout.griditem_image,
					null);
			h.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			h.name = (TextView) convertView.findViewById(R.id.tv_name);

			// The size is applied only when a cell is first inflated, so setSuggestWidth has to
			// come before the grid builds its views.
			if (mPhotoSize > 0) {
				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
						mPhotoSize, mPhotoSize);
				h.photo.setLayoutParams(lp);
			}

			convertView.setTag(h);

		} else {

			h = (H) convertView.getTag();
		}

		// Example: when collapsed, positions 0 to 6 are users and 7 is the toggle; when expanded,
		// 0 to 18 are users and 19 is the toggle.
		if (position >= getCount() - 1) {// last

			if (mExpanded) {
				h.photo.setImageResource(R.drawable.ic_grid_collapse);
			} else {
				h.photo.setImageResource(R.drawable.ic_grid_expand);
			}
			h.name.setText("");
		} else {// not last

			h.photo.setImageResource(com.king.photo.R.drawable.ic_launcher);
			h.name.setText("用户" + position);
		}

		return convertView;
	}

	private class H {
		private ImageView photo;
		private TextView name;
	}

}
