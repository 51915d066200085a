/*
 * Shows a grid of style categories from the "jsonArray" argument string and opens
 * CategoryDetailActivity with the tapped item's RowKey and Name. The parsed array feeds the
 * adapter and is also read by click position, so the two share one index order. The adapter is
 * attached only after the first layout, once the grid width can be passed to it.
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

public class CategoryStyleFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	private ExpandableGridTypeAdapter mGridTypeStyleAdapter;
	private JSONArray mJsonArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Parse failure is only logged; mJsonArray stays null and reaches setData and
			// onItemClick unchanged.
			mJsonArray = new JSONArray(getArguments()
					.getString("jsonArray"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View rootView = inflater.inflate(R.layout.fragment_category_item, null);
		final ImageView iv = (ImageView) rootView
				.findViewById(R.id.iv_category);
		iv.setImageResource(R.drawable.ic_category_styles);
		mGridTypeStyleAdapter = new ExpandableGridTypeAdapter(getActivity());
		mGridTypeStyleAdapter.setData(mJsonArray);

		mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
		// Width is zero before layout, so sizing and attaching happen here, once, before the
		// listener removes itself.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						final int gridWidth = mGridView.getWidth();
						mGridTypeStyleAdapter.setSuggestWidth(gridWidth);
						mGridView.setAdapter(mGridTypeStyleAdapter);
						mGridView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mGridView
								.setOnItemClickListener(CategoryStyleFragment.this);
					}
				});
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
		try {
			// Reads position straight from mJsonArray; a missing key throws JSONException, which
			// is logged, leaving the later extra unset.
			intent.putExtra("RowKey", mJsonArray.getJSONObject(position).getString("RowKey"));
			intent.putExtra("Name", mJsonArray.getJSONObject(position).getString("Name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Starts the activity whether or not both extras were added.
		this.startActivity(intent);
	}

}
