/*
 * Provides a fragment whose whole view is the inflated default list item layout, plus a nested row
 * adapter. The adapter maps each row position onto small arrays of string resources and recycles
 * row views through a holder stored in the view tag. Tapping a row opens PlayingLiveActivity with
 * that row's class and title text as extras.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.landalin.dingdongfm.R;

public final class ActivityFragment extends ListFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private class RadioAdapter extends BaseAdapter {
		int[] classes = { R.string.news, R.string.economic };
		int[] titles = { R.string.administrative_supervision,
				R.string.xiao_luo_luo };
		int[] nums = { R.string.test_data };

		public RadioAdapter(int index) {
		}

		@Override
		public int getCount() {
			// Reports zero rows, so a list bound to this adapter has no rows to request from
			// getView.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// findViewById runs only when a row view is first inflated; recycled views get their
			// cached child views back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_radio, null);
				viewHolder.classTextView = (TextView) convertView
						.findViewById(R.id.tv_class);
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.numTextView = (TextView) convertView
						.findViewById(R.id.tv_num_listener);
				viewHolder.subscribe = (ToggleButton) convertView
						.findViewById(R.id.tbn_subscribe);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The modulo wraps the position onto arrays of different lengths: position 3 gives
			// classes[1], titles[1] and nums[0].
			viewHolder.classTextView.setText(classes[position % classes.length]);
			viewHolder.titleTextView.setText(titles[position % titles.length]);
			viewHolder.numTextView.setText(nums[position % nums.length]);

			// A new listener is set on every bind so that a recycled view opens the row it now
			// shows rather than the row it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
				    Intent intent = new Intent(getActivity(), PlayingLiveActivity.class);
				    intent.putExtra("class", getResources().getString(classes[position % classes.length]));
				    intent.putExtra("title", getResources().getString(titles[position % titles.length]));
				    startActivity(intent);
			    }
			});

			return convertView;
		}

		private class ViewHolder {
			TextView classTextView;
			TextView titleTextView;
			TextView numTextView;
			ToggleButton subscribe;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	   // Overriding without calling super replaces ListFragment's built-in list layout with this
	   // single item layout.
	   View view = inflater
                .inflate(R.layout.listitem_default, null);
	   return view;
	}
    public void setPosition() {
    }

}
