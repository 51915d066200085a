/*
 * Builds a category screen whose grid gets its adapter only after the first layout pass, and
 * starts a background fetch of category contents. onCreateView inflates the layout and registers a
 * one-shot global layout listener that gives the measured grid width to the adapter before
 * attaching it and the item click listener. It then runs the fetch task with a one-element type
 * list. The task's parse callback reads image fields from three tables of the result map into a
 * local list. Taps on the last grid position, or on a view with id btn_more, go to
 * performClickMore.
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
import com.landalin.jntv.adapter.ExpandableGridTypeAdapter;
import com.landalin.jntv.task.GetCategoryContentsT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryItemFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private TextView mTitle;
	private GridView mGridView;
	private ExpandableGridTypeAdapter mGridAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_item, null);
		mTitle = (TextView) rootView.findViewById(R.id.tv_title);
		
		mGridAdapter = new ExpandableGridTypeAdapter(getActivity());
		mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
		// The grid's width is known only after layout, so the adapter is sized and attached inside
		// this callback rather than straight away.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						final int gridWidth = mGridView.getWidth();
						mGridAdapter.setSuggestWidth(gridWidth);
						mGridView.setAdapter(mGridAdapter);
						// The listener removes itself so that later layout passes do not reset the
						// adapter or the click listener.
						mGridView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mGridView
								.setOnItemClickListener(CategoryItemFragment.this);
					}
				});
		
		final JSONArray types = new JSONArray();
		types.put("1001");
		// Runs the task with the label "All", the type list, then 0 and Integer.MAX_VALUE as its
		// last two arguments.
		new getAllCategoryContentsTaskClass(getActivity()).execute("All", types, 0, Integer.MAX_VALUE);
		
		return rootView;
	}
	
	/**
	 * Inner, non-static class, so it can reach the enclosing fragment; the result arrives in
	 * handleParsedResult.
	 */
	class getAllCategoryContentsTaskClass extends GetCategoryContentsT {

		public getAllCategoryContentsTaskClass(Context context) {
			super(context);
		}
		
		@Override
		public void handleParsedResult(Object object) {
			final List<String> groups = new ArrayList<String>();
			// The instanceof test already rejects null; the cast assumes every value in the map is
			// a JSONArray.
			if (object != null && object instanceof HashMap) {
				final HashMap<String, JSONArray> map = (HashMap<String, JSONArray>) object;
				// User
				JSONArray users = map.get("UserTable");
				addAllFields(groups, users, "Profile");
				// Album
				JSONArray t = map.get("D_Album");
				addAllFields(groups, t, "Icon");
				// Audio
				t = map.get("D_Audio");
				addAllFields(groups, t, "Icon");
								
			}
		}
		
		/**
		 * Appends the fname string of each array element to names; a null or empty array adds
		 * nothing. An element without that field throws JSONException, which is logged and
		 * skipped, so three albums with one lacking "Icon" yield two entries.
		 */
		private void addAllFields(List<String> names, JSONArray array, String fname){
			if (array != null && array.length() > 0) {
				for (int i= 0; i < array.length(); i++){
					try {
						names.add(array.getJSONObject(i).getString(fname));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}			
		}
		
		@Override
		public String getErrorMessage() {
			return "获取轮播图失败";
		}
		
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
		// With a count of 5, positions 4 and above match; an empty adapter gives -1, so any
		// position would match.
		if(position >= mGridAdapter.getCount() - 1) //the last is the 'more' entry
			performClickMore();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
