/*
 * Shows a grid of audio items for category codes "1001,1002,1003,1004" under a title suffixed
 * ":声音". The adapter is attached on the first layout pass, once the grid's width is known. A
 * single background request loads the whole range and hands the "D_Audio" array to the adapter.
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
import com.landalin.jntv.adapter.ExpandableGridAudioAdapter;
import com.landalin.jntv.task.GetCategoryContentsT;

import java.util.HashMap;

import org.json.JSONArray;

public class CategoryAudioFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitle;
	private ExpandableGridAudioAdapter mGridAdapter;
	private GridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_item, null);
		mTitle = (TextView) rootView.findViewById(R.id.tv_title);
		mTitle.append(":声音");
		mGridAdapter = new ExpandableGridAudioAdapter(getActivity());
		
		mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
		// The grid's width is 0 until it has been laid out, so the adapter gets its width and is
		// attached inside this one-time callback.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mGridAdapter.setSuggestWidth(mGridView
								.getWidth());
						mGridView.setAdapter(mGridAdapter);
						// The listener removes itself so the adapter is set only once. The item
						// click handler is also registered here, after the adapter exists.
						mGridView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mGridView.setOnItemClickListener(CategoryAudioFragment.this);
					}
				});
		// The row range 0 to Integer.MAX_VALUE requests every matching item at once.
		new ByCategoryAudioTask(getActivity()).execute("All", "1001,1002,1003,1004", Integer.valueOf(0),Integer.valueOf(Integer.MAX_VALUE));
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
		// Only the last position triggers performClickMore.
		if (position >= mGridAdapter.getCount() - 1)
			performClickMore();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class ByCategoryAudioTask extends GetCategoryContentsT {
		public ByCategoryAudioTask(Context context) {
			super(context);
		}

		@Override
		public void handleParsedResult(Object result) {
			// The map entry "D_Audio" is used, and any other keys in the result are ignored.
			if (result != null && result instanceof HashMap) {
				JSONArray jsonArray = (JSONArray) (((HashMap<?, ?>) result).get("D_Audio"));
				mGridAdapter.setData(jsonArray);
			}
			// Notified whether or not data arrived, so a failed request keeps the previous
			// contents.
			mGridAdapter.notifyDataSetChanged();
		}

		@Override
		public String getErrorMessage() {
			return "获取分类信息失败";
		}
	}

}
