/*
 * Shows a list of strings as centred, single-line labels. Every label is drawn in the checked
 * style with white text. setData copies strings into the internal list, and getView reuses a
 * CategoryItem for each row.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list = new ArrayList<String>();

	public LabelAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends to whatever the list already holds: calling it twice with the same two labels gives
	 * four rows. It does not call notifyDataSetChanged.
	 */
	public void setData(String[] list) {
		for (int i = 0; i < list.length; i++) {
			this.list.add(list[i]);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItem cItem = null;
		if (convertView == null) {
			// Views are only ever created here, so a recycled view can be cast back to
			// CategoryItem.
			convertView = new CategoryItem(mContext);
			cItem = (CategoryItem) convertView;
		} else {
			cItem = (CategoryItem) convertView;
		}
		String txt = list.get(position);
		cItem.setText(txt);
		return convertView;
	}

	private class CategoryItem extends TextView {
		public CategoryItem(Context context) {
			super(context);
			init();
		}

		private void init() {
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			setSingleLine();
			setTextSize(16);

			int minH = (int) (40 * getResources().getDisplayMetrics().density);
			setMinHeight(minH);

			// Unlike GridLableAdapter, there is no checked state here. Every label always uses the
			// checked background.
			setBackgroundResource(R.drawable.bg_label_checked);
			setTextColor(getResources().getColor(android.R.color.white));
		}
	}
}
