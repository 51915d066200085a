/*
 * Shows a fixed two-group menu of grade and points entries, kept expanded, where each child row is
 * a string resource with an icon on its left. MyAdapter holds static tables: childTitles per
 * group, and icons as one flat array across all groups, so getChildView turns a group and child
 * position into a flat icon index. onCreate sets the adapter and then expands every group.
 * ParentClickListener consumes group clicks so the groups cannot collapse, and ChildClickListener
 * returns false so child clicks fall through to the list's default handling. The group headers
 * show empty titles.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

public class Sum_GradeActivity extends Activity implements OnClickListener{
	
	private MyAdapter adapter;
	private ExpandableListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sum_grade);
		adapter=new MyAdapter();
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.sum_grade);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		listView=(ExpandableListView) findViewById(R.id.expandable_lv);

		listView.setOnGroupClickListener(new ParentClickListener());

		listView.setOnChildClickListener(new ChildClickListener());

		listView.setAdapter(adapter);
		
		// Expansion runs after setAdapter, because the loop count comes from the adapter and the
		// list can only expand groups it already knows.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	
	 @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
					onBackPressed();
				break;
			default:
				break;
			}
			
		}


	 private class MyAdapter extends BaseExpandableListAdapter{
		/**
		 * Only the length matters here: the two empty titles make getGroupCount return 2, and the
		 * headers show no text.
		 */
		private String[] groupTitles = {"",""};
		/**
		 * Group 0 has four children and group 1 has one, so icons must hold exactly five entries
		 * in the same order, one per child overall.
		 */
		int[][] childTitles = {{R.string.account_level,R.string.sum_grade_notes,R.string.get_sum_grade,R.string.sum_grade_change},{R.string.sum_grade_rule}};
		int icons[]={R.drawable.ic_account_level,R.drawable.ic_point_record,R.drawable.ic_get_point,R.drawable.ic_point_change,R.drawable.ic_point_rule};

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		/**
		 * No data objects back the rows; getChildView reads the titles straight from childTitles
		 * by position.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				// The row is inflated with no parent, and its holder is stored as the tag so
				// recycled views skip findViewById.
				convertView = LinearLayout.inflate(getBaseContext(),R.layout.listitem_sum_grade, null);
				
				childHolder.title = (TextView) convertView.findViewById(R.id.tv_title);

				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			
			childHolder.title.setText(childTitles[groupPosition][childPosition]);
			// icons are listed in the flat order of all children across groups
			int iconIndex = childPosition;
			// Example: group 1, child 0 adds group 0's four children to give index 4, the fifth
			// and last icon; group 0, child 2 stays at index 2.
			for (int g = 0; g < groupPosition; g++) {
				iconIndex += childTitles[g].length;
			}
			// Only the left drawable is set; passing 0 for top, right and bottom leaves those
			// sides empty.
			childHolder.title.setCompoundDrawablesWithIntrinsicBounds(icons[iconIndex], 0, 0, 0);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupId) {
			// Group 0 reports four children and group 1 reports one.
			return childTitles[groupId].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groupTitles.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int i, boolean isExpanded, View convertView,ViewGroup parent) {
			GroupHolder groupHolder = null;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater.from(Sum_GradeActivity.this).inflate(R.layout.listitem_group, null);
				groupHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.title.setText(groupTitles[i]);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		 
		 private class GroupHolder {
			TextView title;
		}

		private class ChildHolder {
			TextView title;
		}
	 }
	 
	 /**
	  * Returning true marks the click as handled, so the list skips its default expand and
	  * collapse toggle and the groups stay as onCreate expanded them.
	  */
	 private class ParentClickListener implements OnGroupClickListener {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				return true;
			}
	    }
	 
	 /**
	  * Returning false takes no action here and leaves the click to the list's default handling.
	  */
	 private class ChildClickListener implements OnChildClickListener {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				return false;
			}
	    }
}
