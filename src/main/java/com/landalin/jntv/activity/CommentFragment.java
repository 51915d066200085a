/*
 * Shows a pull-to-refresh list of placeholder rows whose count and row layouts depend on an
 * integer offset chosen at creation. The offset is kept in a field and in the arguments bundle,
 * and onCreate reads it back from the arguments. onCreateView builds the adapter, which fills the
 * fragment's item list. Pulls in either direction start a background task that does nothing and
 * then ends the refresh indicator on the main thread. Rows bind no data; getView only inflates a
 * layout chosen by position and attaches a holder.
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

public class CommentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private int mDateOffset;
	private PullToRefreshListView mListView;
	private SampleListAdapter mAdapter;
	/**
	 * Owned by the fragment but filled by the adapter constructor, which clears it first.
	 */
	private ArrayList<String> mListItems = new ArrayList<String>();
	
	private static final String ARG_DATE_OFFSET = "date_offset";
	
	/**
	 * The offset is also kept in arguments, so it survives recreation of the fragment.
	 */
	public static CommentFragment newInstance(int start){
		CommentFragment fragment = new CommentFragment();
		fragment.setDateOffset(start);
		Bundle args = new Bundle();
		args.putInt(ARG_DATE_OFFSET, start);
		fragment.setArguments(args);
		return fragment;
	}
	
	public void setDateOffset(int offset){
		mDateOffset = offset;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A value found in the arguments replaces the field, so after the system recreates the
		// fragment, which skips newInstance, the offset is restored.
		if (args != null && args.containsKey(ARG_DATE_OFFSET)) {
			mDateOffset = args.getInt(ARG_DATE_OFFSET);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_comment, null);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.refresh_list);
		// BOTH enables pulling down and pulling up, so both refresh callbacks below can fire.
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
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Completion is posted from onPostExecute, a later main-thread pass, rather than finishing
		// inside the refresh callback itself.
		new FinishRefresh().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new FinishRefresh().execute();
	}

	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// No work is done; the task only moves the completion call onto a later main-thread
			// pass.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}

	private class SampleListAdapter extends BaseAdapter{
		/**
		 * Offset 0 fills seven items, offset 1 fills five; any other offset leaves the list empty.
		 * The fragment's list is cleared first, so a second adapter does not add duplicates.
		 */
		public SampleListAdapter(int offset) {
			mListItems.clear();
			switch (offset) {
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
			return position;
		}

		/**
		 * Type 0 rows use listitem_comment_1 and type 1 rows use listitem_comment_2; these values
		 * must match the choices made in getView, or a recycled row could arrive with the wrong
		 * layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// For offset 0, positions 0 and 2 are type 0 and positions 1, 3, 4, 5, 6 are type 1,
			// the same split getView's case 0 inflates.
			if (mDateOffset == 0) {
				return (position == 1 || position > 2) ? 1 : 0;
			}
			// For offset 1, positions 0 to 2 are type 0 and positions 3 and 4 are type 1, matching
			// case 1.
			return position > 2 ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Offsets other than 0 or 1 leave the list empty, so getCount returns zero and the
			// default branch is never reached.
			switch (mDateOffset) {
			case 0:
				// The layout is chosen only when a row is first inflated; recycled views are
				// matched to positions through getItemViewType, so they keep the right layout.
				if (convertView == null) {
					ViewHolder holder = new ViewHolder();
					LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					if (position == 0) {
						convertView = inflator.inflate(R.layout.listitem_comment_1, null);
					} else if (position == 1) {
						convertView = inflator.inflate(R.layout.listitem_comment_2, null);
					} else if(position == 2){
						convertView = inflator.inflate(R.layout.listitem_comment_1, null);
					} else{
						convertView = inflator.inflate(R.layout.listitem_comment_2, null);
					}
					holder.head = (ImageView) convertView.findViewById(R.id.head);
					convertView.setTag(holder);
				} else {
					ViewHolder holder = (ViewHolder) convertView.getTag();
				}
				
				break;
			case 1:
				if (convertView == null) {
					ViewHolder holder = new ViewHolder();
					LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					if (position == 0) {
						convertView = inflator.inflate(R.layout.listitem_comment_1, null);
					} else if (position == 1) {
						convertView = inflator.inflate(R.layout.listitem_comment_1, null);
					} else if(position == 2){
						convertView = inflator.inflate(R.layout.listitem_comment_1, null);
					} else{
						convertView = inflator.inflate(R.layout.listitem_comment_2, null);
					}
					holder.head = (ImageView) convertView.findViewById(R.id.head);
					convertView.setTag(holder);
				} else {
					ViewHolder holder = (ViewHolder) convertView.getTag();
				}
				
				break;

			default:
				break;
			}
			
			return convertView;
		}
	}
	
	/**
	 * Stored on each row view via setTag so a recycled row hands back its head image without
	 * another lookup.
	 */
	private class ViewHolder{
		public ImageView head;
	}

}
