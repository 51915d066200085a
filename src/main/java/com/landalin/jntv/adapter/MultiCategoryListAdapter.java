/*
 * Shows a fixed expandable list with no data source: 3 groups of 4 children each, with labels
 * built from their positions. Group rows are bold and indented 12dp, child rows are indented 24dp.
 * Both kinds of row are plain TextViews made by textView.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * 话题页的分组列表（占位）：话题还没有数据来源，显示几个分组，每组几条话题。
 */
public class MultiCategoryListAdapter extends BaseExpandableListAdapter {

	private static final int GROUP_COUNT = 3;
	private static final int CHILD_COUNT = 4;

	private Context mContext;

	public MultiCategoryListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getGroupCount() {
		return GROUP_COUNT;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return CHILD_COUNT;
	}

	@Override
	public String getGroup(int groupPosition) {
		// For example, groupPosition 1 gives "话题分类 2".
		return "话题分类 " + (groupPosition + 1);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// For example, group 1 and child 2 give "话题 2-3".
		return "话题 " + (groupPosition + 1) + "-" + (childPosition + 1);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only unique within their own group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Groups start 12dp from the left and children start 24dp, which makes the children look
		// nested.
		TextView tv = textView(convertView, 12);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setText(getGroup(groupPosition));
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView tv = textView(convertView, 24);
		tv.setText(getChild(groupPosition, childPosition));
		return tv;
	}

	private TextView textView(View convertView, int leftDp) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			float density = mContext.getResources().getDisplayMetrics().density;
			// Padding is set only on new views, so a recycled view keeps the padding it was
			// created with. At density 2.0, 24dp becomes 48px.
			tv.setPadding((int) (leftDp * density), (int) (10 * density), (int) (12 * density), (int) (10 * density));
		}
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
