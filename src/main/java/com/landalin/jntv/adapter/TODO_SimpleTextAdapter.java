/*
 * Shows a fixed number of numbered placeholder rows with no data source. Each row is a padded
 * TextView that reads the label plus its 1-based position.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 占位列表：还没有数据来源的页面显示几行 "<label> 1"、"<label> 2" …
 */
public class TODO_SimpleTextAdapter extends BaseAdapter {

	private static final int COUNT = 10;

	private Context mContext;
	private String mLabel;

	public TODO_SimpleTextAdapter(Context context, String label) {
		mContext = context;
		mLabel = label;
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public String getItem(int position) {
		// For example, the label "练习" at position 0 gives "练习 1", and position 9 gives "练习 10".
		return mLabel + " " + (position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// A recycled TextView is reused and only its text is replaced.
		if (tv == null) {
			tv = new TextView(mContext);
			// 12dp of padding on each side, which is 24px at density 2.0.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
		}
		tv.setText(getItem(position));
		return tv;
	}
}
