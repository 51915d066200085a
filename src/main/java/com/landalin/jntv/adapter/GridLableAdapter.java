/*
 * Shows the Name of each JSON object in an array as a centred label that AbsListView choice modes
 * can check. setData replaces the array and refreshes the grid. getView turns the entry's name
 * into a reusable CategoryItem whose background and text colour follow its checked state.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridLableAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private JSONArray mJsonArray;
	public GridLableAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}
	public void setData(JSONArray object) {
		mJsonArray = object;
		// Notifying here lets a new array appear without the caller refreshing the view.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mJsonArray==null?0:mJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns the element at the position, read through optJSONObject. The item id is simply
		// the position.
		JSONObject jsonObject = mJsonArray.optJSONObject(position);
		jsonObject.optString("Name");
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
        	// Any recycled view is a CategoryItem made here, so the cast after this block holds.
        	convertView = new CategoryItem(mLayoutInflater.getContext());
        }
        CategoryItem cItem = (CategoryItem) convertView;
        cItem.setText(getItem(position).optString("Name"));
        return convertView;
	}
	/**
	 * Implementing Checkable lets a grid in a choice mode call setChecked on this view to switch
	 * its look.
	 */
	public class CategoryItem extends TextView implements Checkable {
        private boolean mIsCheck = false;
		public CategoryItem(Context context) {
            super(context);
            init();
        }

        private void init() {
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            setSingleLine();
            setTextSize(16);

            // 40 dp converted to pixels: on a screen of density 2.0 the minimum height is 80
            // pixels.
            int minH = (int) (40 * getResources().getDisplayMetrics().density);
            setMinHeight(minH);

            // Draws the unchecked look at once, so a new label never appears unstyled.
            refreshCheckStatus();
        }

        @Override
        public void setChecked(boolean checked) {
            mIsCheck = checked;
            refreshCheckStatus();
        }

        private void refreshCheckStatus() {
            if (isChecked()) {
                setBackgroundResource(R.drawable.bg_label_checked);
                setTextColor(Color.WHITE);
            } else {
                setBackgroundResource(R.drawable.bg_label_normal);
                setTextColor(getResources().getColor(R.color.text_color));
            }
        }

        @Override
        public boolean isChecked() {
            return mIsCheck;
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }
}
