/*
 * Shows a paged feed of "dynamics" for the logged-in user below a header with the user's photo and
 * name. It supports swipe-to-refresh and loads more when scrolled to the end. Paging uses a row
 * window of ITEMS_PER_PAGE; LoadDynamicsT fetches one window and reads ResponseObject.D_Dynamics.
 * It then replaces or appends the adapter data and picks which footer to show. While resumed, the
 * fragment registers with the shared AudioServiceController so playback updates redraw rows. From
 * attach to detach, a receiver for the delete and release actions triggers a full reload from the
 * first page.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.CircleImageView;
import com.landalin.jntv.view.News;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public class NewsFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, IAudioPlayer {

	private static final String TAG = "NewsFragment";

	public static final String ACTION_DELETE_DYNAMIC = "com.landalin.jntv.activity.DELETE_DYNAMIC";
	public static final String ACTION_RELEASE_DYNAMIC = "com.landalin.jntv.activity.RELEASE_DYNAMIC";
	
	/**
	 * Page size; also the threshold that decides whether a fresh load shows the loading footer.
	 */
	private static final int ITEMS_PER_PAGE = 10;
	
	private SwipeRefreshLayout mRefreshContainer;
	private ListView mListView;

	private Context mContext;
	private ImageView mHeaderCover;
	private CircleImageView mPhoto;
	private TextView mName;

	private SampleListAdapter mAdapter;
	
	private String mUserId;
	private ImageView mPlayingState;
	private AudioServiceController mController;
	private AudioServiceViewAgency mAgency;
	
	private View mRefreshFooter;
	private View mEmptyFooter;
	ViewGroup.LayoutParams mFooterLayout;
	/**
	 * The current window of rows requested, starting at 0–10; each loadMore shifts both ends by
	 * one page.
	 */
	private int mStartRow = 0;
	private int mEndRow = ITEMS_PER_PAGE;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mController = AudioServiceController.getInstance();
		
		IntentFilter fi = new IntentFilter();
		fi.addAction(ACTION_DELETE_DYNAMIC);
		fi.addAction(ACTION_RELEASE_DYNAMIC);
		// Registered in onAttach and unregistered in onDetach, so delete and release broadcasts
		// reload the feed even while the fragment is paused.
		mContext.registerReceiver(mRefreshListener, fi);
	}

	@Override
	public void update() {
		refresh();
	}

	private void refresh() {
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateProgress() {	
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mContext.unregisterReceiver(mRefreshListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		mAgency = new AudioServiceViewAgency();
		
		View rootView = inflater.inflate(R.layout.fragment_news, null);
		
		rootView.findViewById(R.id.tv_title).setOnClickListener(this);
		rootView.findViewById(R.id.btn_release).setOnClickListener(this);
		mPlayingState = (ImageView)rootView.findViewById(R.id.iv_playing);

		mRefreshContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		mRefreshContainer.setOnRefreshListener(this);
		mRefreshContainer.setColorSchemeColors(getResources().getColor(com.king.photo.R.color.main));

		mListView = (ListView) rootView.findViewById(R.id.refresh_list);
		mListView.setOnScrollListener(this);
		mListView.setSelector(android.R.color.transparent);

		View header = inflater.inflate(R.layout.layout_user_info, null);
		mHeaderCover = (ImageView) header.findViewById(R.id.iv_news_cover);
		mPhoto = (CircleImageView) header.findViewById(R.id.iv_photo);
		mName = (TextView) header.findViewById(R.id.tv_name);
		mName.setShadowLayer(4, 0, 0, Color.BLACK);
		mListView.addHeaderView(header);

		mRefreshFooter = inflater.inflate(R.layout.layout_loading, null);
		// The empty footer is sized later, in footerEmpty, from the layout params computed at the
		// end of onCreateView.
		mEmptyFooter = (LinearLayout) inflater.inflate(R.layout.layout_empty, null);
		mEmptyFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		TextView msg = (TextView) mEmptyFooter.findViewById(R.id.empty_message);
		msg.setText("好友们都静悄悄的~");

		mAdapter = new SampleListAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		// the empty footer fills the screen below the header cover and the title bar
		mFooterLayout = mEmptyFooter.getLayoutParams();
		int headerHeight = FileUtil.getWidgetHeight(mHeaderCover);
		LinearLayout llTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
		int titleHeight = FileUtil.getWidgetHeight(llTitle);
		// Example: with a 1920 px screen, a 600 px header and a 120 px title bar, the empty footer
		// is 1200 px tall.
		mFooterLayout.height = FileUtil.getScreenHeight(getActivity()) - headerHeight - titleHeight;
		mFooterLayout.width = AbsListView.LayoutParams.MATCH_PARENT;
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mAgency.bind(mPlayingState);
		LoginUser user = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
		// Keeps the previous id so a reload runs only when the user id changes. On the first
		// resume orgId is null, so any non-empty id triggers the initial load; a later resume with
		// the same id does not reload.
		String orgId = mUserId;
		mUserId = user.getUserId();
		boolean changed = false;
		if(!TextUtils.isEmpty(mUserId)){
			if(!mUserId.equals(orgId)){
				changed = true;
			}
		}
		mUserId = user.getUserId();
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(user.getUserPhoto()), mPhoto, DisplayOptions.photoOpts());
		mName.setText(user.getUserName());
		if(changed){
			onRefresh();
		}
		// Added here and removed in onPause, so playback callbacks arrive only while the fragment
		// is resumed.
		mController.addAudioPlayer(this);
		refresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAgency.unbind();
		mController.removeAudioPlayer(this);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_title:
				if(mListView!=null){
					// Tapping the title jumps back to the top of the list, where position 0 is the
					// header.
					mListView.setSelection(0);
				}
				break;
			case R.id.btn_release:
				AppUtils.startActivity(getActivity(), ReleaseNewsActivity.class);
				break;
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int count, int total) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Loads the next page when scrolling stops with the last row visible and that row is the
		// loading footer, and never while a refresh is running.
		if(state==SCROLL_STATE_IDLE&&!mRefreshContainer.isRefreshing()&&view.getLastVisiblePosition()==view.getCount()-1
				&&view.getChildCount()>0&&view.getChildAt(view.getChildCount()-1)==mRefreshFooter){
			loadMore();
		}
	}

	@Override
	public void onRefresh() {
		// Resets the window to the first page and loads with append false, so the adapter's data
		// is replaced.
		mStartRow = 0;
		mEndRow = ITEMS_PER_PAGE;
		load(mStartRow, mEndRow, false);
	}
	
	private void loadMore(){
		// Example: from 0–10, the next request covers 10–20; afterAll shifts it back if the load
		// fails.
		mStartRow += ITEMS_PER_PAGE;
		mEndRow += ITEMS_PER_PAGE;
		load(mStartRow, mEndRow, true);
	}
	
	private void load(int startRow, int endRow, boolean append){
		// Without a user id nothing is requested, so neither the spinner nor the footers change.
		if(!TextUtils.isEmpty(mUserId)){
			new LoadDynamicsT(getActivity()).execute(startRow, endRow, append);
		}
	}
	
	private void removeFooter(){
		mListView.removeFooterView(mRefreshFooter);
		mListView.removeFooterView(mEmptyFooter);
	}
	
	private void footerRefresh(){
		removeFooter();
		mListView.addFooterView(mRefreshFooter);
	}
	
	private void footerEmpty(){
		removeFooter();
		mEmptyFooter.setLayoutParams(mFooterLayout);
		mListView.addFooterView(mEmptyFooter);
	}
	
	private class LoadDynamicsT extends AsyncT{

		/**
		 * Set from the third request parameter in doRequest and read later by handleParsedResult
		 * and afterAll to choose between replace and append.
		 */
		private boolean _append = false;
		private int _appendCount = 0;
		
		public LoadDynamicsT(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			mRefreshContainer.setRefreshing(true);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			_append = (Boolean) params[2];
			return JNTV.queryDynamics(NewsFragment.this.mUserId, "2", (Integer) params[0], (Integer) params[1]);
		}

		@Override
		public void handleParsedResult(Object r) {
			// A missing or non-array result leaves the current data as it is; afterAll still runs
			// the footer and spinner logic.
			if(r==null||!(r instanceof JSONArray)){
				return;
			}
			if(_append){
				JSONArray arr = (JSONArray)r;
				_appendCount = arr.length();
				mAdapter.appendData(arr);
			}
			else{
				mAdapter.setData((JSONArray)r);
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			JSONObject obj = result.optJSONObject("ResponseObject");
			if(obj!=null){
				return obj.optJSONArray("D_Dynamics");
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "获取动态失败";
		}

		@Override
		public void afterAll() {
			// Rolls a failed page back, so the next scroll to the end requests the same rows
			// again. Example: a failed 10–20 load returns the window to 0–10.
			if(_append&&!isResultOK()){
				mStartRow -= ITEMS_PER_PAGE;
				mEndRow -= ITEMS_PER_PAGE;
			}
			// For a fresh load, a full page (10 or more rows) shows the loading footer, 1 to 9
			// rows show no footer, and 0 rows show the full-height empty footer. For an append,
			// any new rows keep the loading footer and none remove it.
			if(!_append){
				if(mAdapter.getCount()>0){
					if(mAdapter.getCount()>=ITEMS_PER_PAGE){
						footerRefresh();
					}
					else{
						removeFooter();
					}
				}
				else{
					footerEmpty();
				}
			}
			else{
				if(_appendCount>0){
					footerRefresh();
				}
				else{
					removeFooter();
				}
			}
			// Stops the spinner in every case; onScrollStateChanged refuses to load more while it
			// is running.
			mRefreshContainer.setRefreshing(false);
		}
		
	}

	private class SampleListAdapter extends BaseAdapter {

		private JSONArray mData;

		private void setData(JSONArray arr){
			mData = arr;
		}

		/**
		 * The first append adopts the array itself; later ones copy each object into the existing
		 * array.
		 */
		private void appendData(JSONArray arr){
			if(mData==null){
				mData = arr;
			}
			else{
				for (int i = 0; i < arr.length(); i++) {
					mData.put(arr.optJSONObject(i));
				}
			}
		}

		@Override
		public int getCount() {
			return (mData==null)?0:mData.length();
		}

		@Override
		public JSONObject getItem(int pos) {
			// optJSONObject returns null for an index out of range or a non-object entry rather
			// than throwing.
			return mData.optJSONObject(pos);
		}


		@Override
		public long getItemId(int pos) {
			return pos;
		}


		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Each row is a News view that is created once and re-bound through setData on
				// reuse.
				view = new News(getActivity(), mController);
			}

			((News) view).setData(getItem(position));

			return view;
		}
	}

	private BroadcastReceiver mRefreshListener = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both registered actions lead to the same full reload from the first page.
			onRefresh();
		}
		
	};

}
