/*
 * Shows a pull-to-refresh list of placeholder rows whose count depends on the offset given to
 * newInstance: 7 rows for 0 and 5 for 1. Pulling in either direction runs an empty background task
 * whose completion only closes the refresh indicator, so refreshing never changes the data. Every
 * row uses the same item layout, and each new row view gets a holder that caches its head image.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;

import java.util.ArrayList;

public class Give_MeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{


	private ArrayList<String> mListItems = new ArrayList<String>();
	private PullToRefreshListView mListView;
	private SampleListAdapter mAdapter;
	private int mDateOffset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The offset is stored on the instance by a setter before the fragment is returned, and
	 * onCreateView passes it to the adapter.
	 */
	public static Give_MeFragment newInstance(int mint){
		Give_MeFragment give_MeFragment = new Give_MeFragment();
		give_MeFragment.setDateOffset(mint);
		return give_MeFragment;
	}

	public void setDateOffset(int mint){
		mDateOffset = mint;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_praise, null);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.refresh_list_praise);
		// BOTH enables pull-down and pull-up, and both callbacks route to this fragment.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mAdapter = new SampleListAdapter(mDateOffset);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		new FinishRefresh().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new FinishRefresh().execute();
	}

	/**
	 * doInBackground does no work; onPostExecute runs on the main thread, where the list view can
	 * be updated.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) { return null; }
		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}

	private class ViewHolder{
		public ImageView head;
	}

	private class SampleListAdapter extends BaseAdapter {

		/**
		 * Items are appended to the fragment's list rather than replacing it, so building a second
		 * adapter on the same fragment adds another 7 or 5 rows; an offset other than 0 or 1 adds
		 * none.
		 */
		public SampleListAdapter(int mint){
			switch (mint){
				case 0:
					for (int i = 1; i <= 7; i++) {
						mListItems.add("Item " + Integer.toString(i));
					}
					break;
				case 1:
					for (int i = 1; i <= 5; i++) {
						mListItems.add("Item " + Integer.toString(i));
					}
					break;
			}
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids are stable only while the list is
			// unchanged.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Both cases inflate the same layout at every position; a recycled view is reused as
			// is, with its holder read back from the tag.
			switch (mDateOffset){
				case 0:
					ViewHolder holder;
					if (view == null) {
						holder = new ViewHolder();
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						if (i == 0) {
							view = inflater.inflate(R.layout.listitem_give_me_1, null);
						} else if (i == 1) {
							view = inflater.inflate(R.layout.listitem_give_me_1, null);
						} else if (i == 2) {
							view = inflater.inflate(R.layout.listitem_give_me_1, null);
						} else {
							view = inflater.inflate(R.layout.listitem_give_me_1, null);
						}
						holder.head = (ImageView) view.findViewById(R.id.head);
						view.setTag(holder);
					} else
						holder = (ViewHolder) view.getTag();
					break;
				case 1:
					if (view == null) {
						holder = new ViewHolder();
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						if (i == 0) {
							view = inflater.inflate(R.layout.listitem_give_me_1, null);
						} else if (i == 1) {
							view = inflater.inflate(R.layout.listitem_give_me_1, null);
						} else if (i == 2) {
							view = inflater.inflate(R.layout.listitem_give_me_1, null);
						} else {
							view = inflater.inflate(R.layout.listitem_give_me_1, null);
						}
						holder.head = (ImageView) view.findViewById(R.id.head);
						view.setTag(holder);
					} else
						holder = (ViewHolder) view.getTag();
					break;
			}
			return view;
		}
	}

}
