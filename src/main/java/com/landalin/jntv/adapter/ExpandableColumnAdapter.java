/*
 * Always presents two placeholder cells that show the launcher icon, sized from a suggested width.
 * setSuggestWidth has to run before cells are created, because getView applies the size only when
 * it makes a new view.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.king.photo.R;

public class ExpandableColumnAdapter extends BaseAdapter {

	private boolean mExpanded = false;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mSuggestWidth;
	private int mImageSize;

	public ExpandableColumnAdapter(Context context) {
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
	 * Example: a width of 400 gives 400/2-20 = 180 pixels, so each cell becomes 180 wide and
	 * 180/4*3 = 135 high. A width of zero or less keeps the previous size.
	 */
	public void setSuggestWidth(int width) {
		mSuggestWidth = width;
		if (mSuggestWidth > 0) {
			mImageSize = mSuggestWidth / 2 - 20;
		}
	}

	@Override
	public int getCount() {

		return 2;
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

		if (convertView == null) {

			convertView = new ImageView(mContext);
			// Only newly made views get a size, and recycled ones keep whatever they were given.
			// While no size is set, no explicit layout params are attached.
			if (mImageSize > 0) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						mImageSize, mImageSize / 4 * 3);
				convertView.setLayoutParams(lp);
			}
		}

		ImageView iv = (ImageView) convertView;

		iv.setImageResource(R.drawable.ic_launcher);

		return convertView;
	}

}
