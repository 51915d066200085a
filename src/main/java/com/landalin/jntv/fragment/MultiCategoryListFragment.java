/*
 * Builds an ExpandableListView in code rather than from a layout, backs it with
 * MultiCategoryListAdapter and opens every group at once. Group and child clicks are both
 * consumed, so the groups stay expanded and taps have no further effect.
 */
package com.landalin.jntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.landalin.jntv.adapter.MultiCategoryListAdapter;

public class MultiCategoryListFragment extends Fragment implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	private ExpandableListView mExpandableList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mExpandableList = new ExpandableListView(inflater.getContext());
        mExpandableList.setOnGroupClickListener(this);
        mExpandableList.setOnChildClickListener(this);
        // A null indicator hides the expand arrow next to each group header.
        mExpandableList.setGroupIndicator(null);
        final MultiCategoryListAdapter expandableAdapter = new MultiCategoryListAdapter(getActivity());
        mExpandableList.setAdapter(expandableAdapter); 
        // Must follow setAdapter, because expandAll returns early when the list has no adapter.
        expandAll();
		return mExpandableList;
		
	}
	
	private void expandAll() {
		// Guards against running before the list or its adapter exists.
		if (mExpandableList == null || mExpandableList.getExpandableListAdapter() == null) {
			return;
		}
		final ExpandableListAdapter expandableAdapter = mExpandableList.getExpandableListAdapter();
		if (expandableAdapter.getGroupCount() <= 0) {
			return;
		}
		for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
			if (!mExpandableList.isGroupExpanded(i)) {
				// Expands without animation; groups that are already open are skipped.
				mExpandableList.expandGroup(i, false);
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the click, so tapping a header does not collapse the group.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning true marks the child click as handled without any action.
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
