/*
 * Shows the message menu as an expandable list with one untitled group, expanded on creation and
 * kept open. Group clicks are consumed, so it never collapses. Child rows take their titles from
 * the message_titles string array and their icons by position. A click on one of the first four
 * rows opens a matching activity. The back icon calls onBackPressed.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

public class MessageActivity extends Activity implements View.OnClickListener {
	private MyAdapter adapter;
	private ExpandableListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		adapter = new MyAdapter();
		((TextView) findViewById(R.id.tv_num1_title))
				.setText(R.string.message);
		findViewById(R.id.iv_back).setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.expandable_lv);
		listView.setOnGroupClickListener(new ParentClickListener());
		listView.setOnChildClickListener(new ChildClickListener());
		listView.setAdapter(adapter);
		/*
		 * Do the expand
		 */
		for (int i = 0; i < 1; i++) {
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
		}
	}

	private class MyAdapter extends BaseExpandableListAdapter {
		/**
		 * One group with an empty title, so the header shows no text.
		 */
		private String groupTitles[] = { "" };
		/**
		 * Row i of this array holds group i's children. message_titles' length sets the child
		 * count.
		 */
		private String[][] childTitles = {
				getResources().getStringArray(R.array.message_titles),
				};
		/**
		 * Indexed by childPosition, so message_titles may hold at most four entries, or
		 * getChildView goes out of bounds.
		 */
		private int[] icons = new int[] { R.drawable.ic_comment,
				R.drawable.ic_support, R.drawable.ic_private_letter,
				R.drawable.ic_call_me };

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// No child objects are supplied; rows are drawn from childTitles and icons alone.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			if (convertView == null) {
				childHolder = new ChildHolder();
				// Inflates with the base context and no parent, then caches the title view in the
				// row's tag for reuse.
				convertView = LinearLayout.inflate(getBaseContext(),
						R.layout.listitem_message, null);
				childHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			childHolder.title.setText(childTitles[groupPosition][childPosition]);
			// The icon is drawn to the left of the title, at its own size.
			childHolder.title.setCompoundDrawablesWithIntrinsicBounds(
					icons[childPosition], 0, 0, 0);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupId) {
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
		public View getGroupView(int position, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater.from(MessageActivity.this).inflate(
						R.layout.listitem_group, null);
				groupHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.title.setText(groupTitles[position]);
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

	private class ParentClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true consumes the click, so the group can't be collapsed.
			return true;
		}
	}

	private class ChildClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Position 0 opens CommentActivity, 1 PraiseActivity, 2 Private_LetterActivity and 3
			// Give_MeActivity. Other positions do nothing.
			if (groupPosition == 0 && childPosition == 0) {
				startActivity(new Intent(MessageActivity.this,
						CommentActivity.class));
			} else if (groupPosition == 0 && childPosition == 1) {
				startActivity(new Intent(MessageActivity.this,
						PraiseActivity.class));
			} else if (groupPosition == 0 && childPosition == 2) {
				startActivity(new Intent(MessageActivity.this,
						Private_LetterActivity.class));
			} else if (groupPosition == 0 && childPosition == 3) {
				startActivity(new Intent(MessageActivity.this,
						Give_MeActivity.class));
			}
			// Returns false for every child click, including those that opened an activity, so the
			// list still runs its default click handling.
			return false;
		}
	}
}
