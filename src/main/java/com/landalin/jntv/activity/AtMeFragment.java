/*
 * Lists the messages in which the logged-in user was @-mentioned, 20 rows per page, with pull-down
 * to reload from the top and pull-up to fetch the next page. load moves mStartRow and starts
 * RsvAtMeTask with the user id, "1", "2", the row range and the append flag. The task keeps the
 * flag and later either replaces or extends the adapter's data. afterAll rolls back the offset
 * when an appended page fails and shows the empty view when no rows remain.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.PrivateMsgAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.PrivateLetterAtMeTask;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <br/>功能简述:被@Fragment
 */
public final class AtMeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Serves as both the page size and the step by which mStartRow advances.
	 */
	private static final int ITEMS_PER_PAGE = 20;
	/**
	 * Start row of the most recently requested page; load advances it and afterAll may roll it
	 * back.
	 */
	private int mStartRow = 0;

	private View mEmptyView;
	private PullToRefreshListView mListView;
	private PrivateMsgAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);
		mAdapter = new PrivateMsgAdapter(getActivity(), 2);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		mListView.setOnRefreshListener(this);
		mListView.setId(android.R.id.list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
		mListView.getRefreshableView().setDivider(new ColorDrawable(0));
		// The density is cast to int before multiplying, so on a 1.5 density screen the divider is
		// 1 * 8 = 8 pixels rather than 12.
		mListView.getRefreshableView().setDividerHeight((int)getResources().getDisplayMetrics().density * 8);
		mEmptyView = view.findViewById(R.id.empty_view);
		((TextView)view.findViewById(R.id.empty_message)).setText("还没有人@我~");
		load(false);
		return view;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(true);
	}
	
	/**
	 * For example, two pull-ups from a fresh load request rows 20–40 and then 40–60; a pull-down
	 * resets the range to 0–20.
	 */
	private void load(boolean append) {
		if(!append)
			mStartRow = 0;
		else
			mStartRow += ITEMS_PER_PAGE;
		LoginUser loginUser = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
		// The append flag must stay at index 5, where doRequest reads it.
		new RsvAtMeTask(getActivity()).execute(loginUser.getUserId(), "1", "2", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
	}
	
	private class RsvAtMeTask extends PrivateLetterAtMeTask {

		public RsvAtMeTask(Context context) {
			super(context);
		}
		
		/**
		 * Set in doRequest so that handleParsedResult and afterAll, which get no params, know
		 * which kind of load ran.
		 */
		private boolean _append = false;
		
		@Override
		public JSONObject doRequest(Object... params) {
			_append = (Boolean) params[5];
			return super.doRequest(params);
		}

		@Override
		public void handleParsedResult(Object result) {
			// A missing or non-array result leaves the rows already shown in place.
			if(result == null || !(result instanceof JSONArray))
				return;
			JSONArray jsonArray = (JSONArray) result;
			if(_append) {
				mAdapter.appendData(jsonArray);
			} else {
				mAdapter.setData(jsonArray);
			}
		}
		
		@Override
		public void afterAll() {
			super.afterAll();
			// A failed page fetch undoes the advance, e.g. 20 moved to 40 returns to 20, so the
			// next pull-up asks for the same page again.
			if(_append && !isResultOK())
				mStartRow -= ITEMS_PER_PAGE;
			mListView.onRefreshComplete();
			// The empty view appears only when the adapter has no rows after this load.
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}
}
