/*
 * Shows a grid of albums for a fixed set of category codes under a title suffixed ":专辑". The grid
 * adapter is attached only after the first layout pass, when the grid's width is known. A
 * background task fetches all albums in one request and passes the "D_Album" array to the adapter.
 */
package com.landalin.jntv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.ExpandableGridAlbumAdapter;
import com.landalin.jntv.task.GetCategoryContentsT;

import java.util.HashMap;

import org.json.JSONArray;

public class CategoryAlbumFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitle;
	private ExpandableGridAlbumAdapter mGridTypeStyleAdapter;
	private GridView mGridView;
	/**
	 * Comma-separated category codes sent as the second query argument.
	 */
	private final String SEARTCH_STRING="1001,1002,1003,1004";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_item, null);
		mTitle = (TextView) rootView.findViewById(R.id.tv_title);
		mTitle.append(":专辑");
		mGridTypeStyleAdapter = new ExpandableGridAlbumAdapter(getActivity());
		mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
		// The adapter needs the measured grid width, which is 0 before layout. So it is set and
		// attached in the first layout callback.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mGridTypeStyleAdapter.setSuggestWidth(mGridView
								.getWidth());
						mGridView.setAdapter(mGridTypeStyleAdapter);
						// The listener removes itself so that it runs once. Later layouts do not
						// reset the adapter or the click listener.
						mGridView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mGridView.setOnItemClickListener(CategoryAlbumFragment.this);
					}
				});
		// Asks for the whole range, from row 0 to Integer.MAX_VALUE, so no paging is done.
		new ByCategoryAlbumTask(getActivity()).execute("All", SEARTCH_STRING, Integer.valueOf(0),Integer.valueOf(Integer.MAX_VALUE));
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			performClickMore();
			break;
		default:
			break;
		}
	}

	private void performClickMore() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a tap on the last grid cell reaches performClickMore.
		if (position >= mGridTypeStyleAdapter.getCount() - 1)
			performClickMore();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class ByCategoryAlbumTask extends GetCategoryContentsT {
		public ByCategoryAlbumTask(Context context) {
			super(context);
		}

		@Override
		public void handleParsedResult(Object result) {
			// The result is a map keyed by table name, and this grid uses only the "D_Album"
			// entry.
			if (result != null && result instanceof HashMap) {
				JSONArray jsonArray =(JSONArray) (((HashMap<?, ?>) result).get("D_Album"));
				mGridTypeStyleAdapter.setData(jsonArray);
			}
			// Runs even when the result is missing, so the grid redraws with whatever data it
			// already has.
			mGridTypeStyleAdapter.notifyDataSetChanged();
		}

		@Override
		public String getErrorMessage() {
			return "获取分类信息失败";
		}
	}

}
