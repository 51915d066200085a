/*
 * Fragment that shows an ExerciseAdapter in a grid. The adapter is created in onCreate, so a
 * rebuilt view reuses the same adapter instance.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.ExerciseAdapter;

/**
 * 练习 fragment
 *
 */
 public class ReviewGridFragment extends Fragment {

	private GridView		mGridView;
	private ExerciseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ExerciseAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with no parent, so no container is used to resolve the root's layout params.
		View v = inflater.inflate(R.layout.gridview_content_bar, null);
		mGridView= (GridView) v.findViewById(R.id.gv_activity);
		
		mGridView.setAdapter(mAdapter);
		return v;
	}
}
