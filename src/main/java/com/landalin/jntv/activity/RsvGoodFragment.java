/*
 * Shows a pull-to-refresh list of records that CommentAndGoodTask returns for the logged-in user,
 * fetched 20 rows at a time. load() sets the row window and starts a RsvGoodTask. Pulling down
 * reloads from row 0, and pulling up asks for the next page and appends it. The task reads the
 * append flag from its own parameters and replaces or extends the adapter data. Its afterAll step
 * undoes the offset after a failed append, ends the refresh animation and toggles the empty view.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.RsvGoodAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.CommentAndGoodTask;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RsvGoodFragment extends ListFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final int ITEMS_PER_PAGE = 20;
	private RsvGoodAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Offset of the first row of the most recent request; load() advances it and the task's
	 * afterAll rolls it back.
	 */
	private int mStartRow = 0;
	private View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);

		mAdapter = new RsvGoodAdapter(getActivity());

		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
		mListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		// The density is cut to an int before the multiply, so at density 1.5 the gap is 1 * 8 = 8
		// px.
		mListView.getRefreshableView().setDividerHeight((int) getResources().getDisplayMetrics().density * 8);

		mEmptyView = view.findViewById(R.id.empty_view);
		((TextView) view.findViewById(R.id.empty_message)).setText("还没有收到别人的赞~");

		// The first page loads as soon as the view is built, starting from row 0.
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

	private void load(boolean append) {
		// A refresh restarts at row 0; each pull-up moves the window by one page, for example 0 to
		// 20, which asks for rows 20 to 40.
		if (!append) mStartRow = 0;
		else mStartRow += ITEMS_PER_PAGE;

		LoginUser user = ((JNTVApplication) getActivity().getApplication()).getLoginUser();
		// The append flag must stay at index 6, because RsvGoodTask.doRequest reads it from that
		// position.
		new RsvGoodTask(getActivity()).execute(user.getUserId(), "1", "0", "1", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
	}

	private class RsvGoodTask extends CommentAndGoodTask {

		private boolean _append;

		public RsvGoodTask(Context context) {
			super(context);
			_append = false;
		}

		@Override
		public JSONObject doRequest(Object... params) {
			_append = (Boolean) params[6];
			return super.doRequest(params);
		}

		@Override
		public void handleParsedResult(Object r) {
			// Any result that is not a JSONArray is ignored, so the list keeps what it showed
			// before.
			if (r != null && r instanceof JSONArray) {
				JSONArray array = (JSONArray) r;
				if (_append) mAdapter.appendData(array);
				else mAdapter.setData(array);
			}
		}

		@Override
		public void afterAll() {
			super.afterAll();

			// After a failed append the offset goes back one page, for example 20 to 0, so the
			// next pull-up asks for the same rows again.
			if (_append && !isResultOK()) {
				mStartRow -= ITEMS_PER_PAGE;
			}

			mListView.onRefreshComplete();
			// The empty view shows only when the adapter has no rows, which also covers a failed
			// first load.
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}
}
