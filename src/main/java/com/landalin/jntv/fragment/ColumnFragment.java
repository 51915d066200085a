/*
 * Builds a column screen with a title, a "more" button and a grid whose adapter is attached after
 * the first layout has given it the grid width. The button and a tap on the grid's last position
 * both go to performClickMore.
 */
package com.landalin.jntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.ExpandableColumnAdapter;

public class ColumnFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private TextView mTitle;
	private Button mMoreButton;
	private GridView mGridView;
	private ExpandableColumnAdapter mGridAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		rootView = inflater.inflate(R.layout.fragment_column_like, null);
		
		mTitle = (TextView) rootView.findViewById(R.id.tv_title);
		mMoreButton = (Button) rootView.findViewById(R.id.btn_more);
		// The fragment itself handles the click; onClick picks it out by the btn_more id.
		mMoreButton.setOnClickListener(this);
		
		mGridAdapter = new ExpandableColumnAdapter(getActivity());
		mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
		// The width is unknown until layout, so the adapter is sized and attached in this one-shot
		// callback.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						final int gridWidth = mGridView.getWidth();
						mGridAdapter.setSuggestWidth(gridWidth);
						mGridView.setAdapter(mGridAdapter);
						mGridView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mGridView
								.setOnItemClickListener(ColumnFragment.this);
					}
				});
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_more:
			performClickMore();
			break;
		}
	}
	
	private void performClickMore(){
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past count minus one match, so with 8 items only position 7 triggers it.
		if(position >= mGridAdapter.getCount() - 1) //the last is the 'more' entry
			performClickMore();
	}

}
