/*
 * Shows a management screen as an expandable list with one group, whose five child rows each
 * display a title from a string resource. The group is expanded when the activity is created, and
 * tapping its header is swallowed, so it cannot be collapsed. Rows are inflated once and reused
 * through holder objects kept in each view's tag. The back icon calls onBackPressed.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.landalin.dingdongfm.R;

public class ManagementActivity extends Activity implements OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_management);
		
		MyAdapter mAdapter = new MyAdapter();
		
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.management);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		ExpandableListView expandableListView = 
				(ExpandableListView) findViewById(R.id.expandable_lv);
		expandableListView.setAdapter(mAdapter);
		// The listener returns true for every group click, so the list never toggles the group
		// itself and the group expanded below stays open.
		expandableListView.setOnGroupClickListener(new ParentClickListener());
		
		// The bound of 1 covers only group 0, the single entry in groupTitles. Groups added to
		// groupTitles would start collapsed.
		for (int i = 0; i < 1; i++) {
			expandableListView.expandGroup(i);
		}
	}
	
	@Override
	public void onDestroy() {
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
	
	private class ParentClickListener implements OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true marks the click as handled, which stops the default expand/collapse
			// behaviour.
			return true;
		}
	}
	
	/**
	 * Groups are indexed into groupTitles and children into childTitles[group][child]. The two
	 * arrays must have matching outer lengths.
	 */
	private class MyAdapter extends BaseExpandableListAdapter{

		/**
		 * Holds one group with an empty title. Its length is the group count.
		 */
		private String[] groupTitles = {""};
		/**
		 * Row i lists the string resources for the children of group i. Each row's length is that
		 * group's child count, here 5.
		 */
		int[][] childTitles = {
				{R.string.push_management, R.string.private_management, R.string.voice_management, 
					R.string.topic_management, R.string.activity_management}};
		private int[] icons = {
				com.king.photo.R.drawable.ic_launcher, com.king.photo.R.drawable.ic_launcher,
				com.king.photo.R.drawable.ic_launcher, com.king.photo.R.drawable.ic_launcher,
				com.king.photo.R.drawable.ic_launcher};   

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child rows are built straight from childTitles by position, so no child object or id
			// is provided.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder mChildHolder;
			// A new row is inflated only when there is no recycled view. The holder stored in the
			// tag saves repeated findViewById calls on reuse.
			if (convertView == null) {
				mChildHolder = new ChildHolder();
				convertView = LayoutInflater.from(ManagementActivity.this).inflate(
						R.layout.listitem_setting, null);
				mChildHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				mChildHolder.tbnSwitch = (ToggleButton) convertView.findViewById(R.id.btn_toggle);
				convertView.setTag(mChildHolder);
			} else {
				mChildHolder = (ChildHolder) convertView.getTag();
			}
			
			// The value is a string resource id, so the int overload of setText resolves it.
			mChildHolder.title.setText(childTitles[groupPosition][childPosition]);
			// Drawables and padding are reset on every bind. A recycled view then looks the same
			// no matter how it was last used. The padding values are raw pixels.
			mChildHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mChildHolder.title.setPadding(64, 16, 0, 16);
			// INVISIBLE hides the toggle but keeps its layout space, so titles line up in every
			// row.
			mChildHolder.tbnSwitch.setVisibility(View.INVISIBLE);
			
			// A fresh, empty listener is set on every bind, so taps on a child row are consumed
			// and do nothing.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupId) {
			// The parameter is the group position. An index outside childTitles throws
			// ArrayIndexOutOfBoundsException.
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
		public View getGroupView(int position,
				boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new GroupHolder();
				
				convertView = LayoutInflater.from(ManagementActivity.this).inflate(
						R.layout.listitem_group, null);
				mViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (GroupHolder) convertView.getTag();
			}
			mViewHolder.title.setText(groupTitles[position]);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Every id returned above is 0, so the ids are declared unstable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
		/**
		 * parent item group 
		 */
		private class GroupHolder {
			TextView title;
		}
		
		/**
		 * child item
		 */
		private class ChildHolder {
			TextView title;
			ToggleButton tbnSwitch;
		}
	}
}
