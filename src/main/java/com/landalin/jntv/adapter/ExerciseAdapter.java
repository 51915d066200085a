package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 练习页的占位网格：还没有数据来源，显示 "练习 1"、"练习 2" …
 */
public class ExerciseAdapter extends BaseAdapter {

	private static final int COUNT = 9;

	private Context mContext;

	public ExerciseAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public String getItem(int position) {
		return "练习 " + (position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
		}
		tv.setText(getItem(position));
		return tv;
	}
}
