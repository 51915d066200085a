/*
 * Shows a list with pull-to-refresh in both directions, whose rows and row layout depend on an
 * integer offset given when the fragment is created. newInstance stores the offset, onCreateView
 * builds a SampleListAdapter that fills the fragment's shared item list from that offset, and
 * getView inflates a row layout chosen by the same offset. Either refresh gesture only starts a
 * FinishRefresh task, which does no work and then ends the refresh indicator.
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

public class PraiseFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Chooses the row count (7 for 0, 5 for 1) and the row layout; it is held only in this field,
	 * so it must be set before onCreateView runs.
	 */
	private  int mDateOffset;
	private PullToRefreshListView mListView;
	/**
	 * Backing list owned by the fragment: the adapter constructor appends to it, and getCount and
	 * getItem read it.
	 */
	private ArrayList<String> mListItems = new ArrayList<String>();
	private SampleListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Sets the offset right after construction, so it is already in place when onCreateView builds
	 * the adapter.
	 */
	public static PraiseFragment newInstance(int dateOffset){
		PraiseFragment fragment = new PraiseFragment();
		fragment.setDateOffset(dateOffset);
		return fragment;
	}
	
	public void setDateOffset(int dateOffset){
		mDateOffset=dateOffset;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_praise,null);
		
	    mListView = (PullToRefreshListView) rootView.findViewById(R.id.refresh_list_praise);
		// BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh respectively.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		// The adapter reads mDateOffset here to decide how many placeholder rows to add.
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
		// Nothing is reloaded; the task only ends the refresh state once its empty background pass
		// is done.
		new FinishRefresh().execute();
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new FinishRefresh().execute();
		
	}

	/**
	 * Adapter for the listview
	 */
	private class SampleListAdapter extends BaseAdapter {

		/**
		 * Offset 0 appends "Item 1" to "Item 7", offset 1 appends "Item 1" to "Item 5", and any
		 * other value appends nothing, so getCount returns 0.
		 */
		public SampleListAdapter(int num) {
           switch (num) {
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
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The layout choice uses the fragment's mDateOffset rather than the constructor
			// argument; onCreateView passes the same value to both.
			switch (mDateOffset) {
			case 0:
				ViewHolder holder;
			 // A new row is inflated only when there is no recycled view; every position branch
			 // below inflates the same layout for this offset.
			 if(convertView==null){
					holder=new ViewHolder();
					LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					if(position==0)
					  convertView=inflater.inflate(R.layout.listitem_praise_1,null);
					else if(position==1)
						  convertView=inflater.inflate(R.layout.listitem_praise_1,null);
					else if(position==2)
						  convertView=inflater.inflate(R.layout.listitem_praise_1,null);
					else
						convertView=inflater.inflate(R.layout.listitem_praise_1,null);
					// The holder keeps the head image so a recycled row can get it from the tag
					// without another lookup.
					holder.head=(ImageView) convertView.findViewById(R.id.head);
			        convertView.setTag(holder);
			 }else{
				  holder = (ViewHolder) convertView.getTag();
		    	 
			 }
				
			break;
			case 1:
		        ViewHolder holder1;
		    	 if(convertView==null){
						holder1=new ViewHolder();
						LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
						if(position==0)
						  convertView=inflater.inflate(R.layout.listitem_praise_2,null);
						else if(position==1)
							  convertView=inflater.inflate(R.layout.listitem_praise_2,null);
						else if(position==2)
							  convertView=inflater.inflate(R.layout.listitem_praise_2,null);
						else
							convertView=inflater.inflate(R.layout.listitem_praise_2,null);
						holder1.head=(ImageView) convertView.findViewById(R.id.head);
				        convertView.setTag(holder1);
		    	 }else{
					  holder1 = (ViewHolder) convertView.getTag();
			    	 
				 }
				break;
	          // For any other offset, convertView is returned exactly as it was passed in.
	          default:
		        break;
			   }
			
			return convertView;
		}
	}
	/**
	 * Row cache stored in each row view's tag.
	 */
	private class ViewHolder{
		public ImageView head;
	}

	/**
	 * Moves refresh completion out of the refresh callback itself: doInBackground returns at once,
	 * and onPostExecute calls onRefreshComplete on the UI thread.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}
	
	
	
	
}
