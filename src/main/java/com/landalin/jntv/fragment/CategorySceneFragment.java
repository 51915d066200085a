/*
 * Shows a grid of scene categories parsed from the "jsonArray" argument string and opens
 * CategoryDetailActivity for a tapped item. onCreateView parses the argument, passes the array to
 * the adapter, and attaches the adapter once the first layout has measured the grid. onItemClick
 * indexes the same mJsonArray by grid position, so grid positions must match array indices.
 */
package com.landalin.jntv.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.CategoryDetailActivity;
import com.landalin.jntv.adapter.ExpandableGridTypeAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class CategorySceneFragment extends Fragment implements AdapterView.OnItemClickListener{

	private GridView mGridView;
	private ExpandableGridTypeAdapter mGridAdapter;
	private JSONArray mJsonArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Needs arguments holding a "jsonArray" string; malformed JSON is logged and leaves
			// mJsonArray null, and that null is then passed to setData.
			mJsonArray = new JSONArray(getArguments().getString("jsonArray"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View rootView = inflater.inflate(R.layout.fragment_category_item, null);
		final ImageView iv = (ImageView) rootView.findViewById(R.id.iv_category);
		iv.setImageResource(R.drawable.ic_category_scenes);
		mGridAdapter = new ExpandableGridTypeAdapter(getActivity());
		mGridAdapter.setData(mJsonArray);
		mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
		// One-shot listener: the adapter receives the real grid width before it is attached, then
		// the listener removes itself.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						final int gridWidth = mGridView.getWidth();
						mGridAdapter.setSuggestWidth(gridWidth);
						mGridView.setAdapter(mGridAdapter);
						mGridView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mGridView
								.setOnItemClickListener(CategorySceneFragment.this);
					}
				});
		
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
		try {
			// Each element needs "RowKey" and "Name"; RowKey is put first, so a missing Name still
			// leaves the RowKey extra in place.
			intent.putExtra("RowKey", mJsonArray.getJSONObject(position).getString("RowKey"));
			intent.putExtra("Name", mJsonArray.getJSONObject(position).getString("Name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The activity starts even if reading the extras failed, carrying whatever extras were
		// set.
		this.startActivity(intent);
	}

}
