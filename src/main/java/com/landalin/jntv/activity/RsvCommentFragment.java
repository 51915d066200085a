/*
 * Shows a paged, pull-to-refresh list of comments for the logged-in user, 20 per page. Pulling
 * down reloads from row 0 and replaces the adapter's data. Pulling up moves the window forward and
 * appends the new rows. Each load starts a CommentAndGoodTask subclass, which remembers the mode
 * so its callbacks can merge results, roll back the offset when an append fails, and toggle the
 * empty view.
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
import com.landalin.jntv.adapter.RsvCommentAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.CommentAndGoodTask;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已审回复fragment
 * 
 */
public final class RsvCommentFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final int ITEMS_PER_PAGE = 20;

	private PullToRefreshListView mListView;
	private View mEmptyView;
	private RsvCommentAdapter mAdapter;

	/**
	 * Offset of the first row of the last requested page.
	 */
	private int mStartRow = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_refreshlist_with_empty,
				null);

		mAdapter = new RsvCommentAdapter(getActivity());

		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		mListView.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, matching the two refresh callbacks.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);

		mListView.getRefreshableView().setCacheColorHint(0);
		// 设置回复item背景是浅灰色
		mListView.setBackgroundColor(getResources().getColor(
				R.color.light_grey));
		mListView.getRefreshableView().setDivider(new ColorDrawable(0));
		// The cast binds to density alone, so density 1.5 gives 1 * 8 = 8 px and density 3.0 gives
		// 24 px.
		mListView.getRefreshableView().setDividerHeight(
				(int) getResources().getDisplayMetrics().density * 8);
		mEmptyView = view.findViewById(R.id.empty_view);
		((TextView) view.findViewById(R.id.empty_message)).setText("暂无评论~");

		// Runs on every view creation, so a recreated view fetches page one again.
		load(false);

		return view;
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(true);
	}

	private void load(boolean append) {
		if (!append) {
			mStartRow = 0;

		} else {
			// Example: the first load asks for rows 0 to 20, and one pull up then asks for 20 to
			// 40.
			mStartRow += ITEMS_PER_PAGE;
		}
		// Requires a logged-in user, because getUserId is called on it directly.
		LoginUser loginUser = ((JNTVApplication) getActivity().getApplication())
				.getLoginUser();
		// The last argument is read back as the append flag at index 6 in doRequest.
		new RsvCommentTask(getActivity()).execute(loginUser.getUserId(), "1",
				"0", "2", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
	}

	private class RsvCommentTask extends CommentAndGoodTask {

		private boolean _append = false;

		public RsvCommentTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// 是否追加到现有数据之后
			_append = (Boolean) params[6];
			return super.doRequest(params);
		}

		@Override
		public void handleParsedResult(Object r) {
			// A result that is not an array leaves the adapter as it is.
			if (r != null && r instanceof JSONArray) {
				JSONArray array = (JSONArray) r;
				if (_append) {
					mAdapter.appendData(array);
				} else {
					mAdapter.setData(array);
				}
			}
		}

		@Override
		public void afterAll() {
			super.afterAll();
			// A failed append steps the offset back, so the next pull up asks for the same page
			// again; for example, 20 returns to 0 and the retry requests 20 to 40.
			if (_append && !isResultOK())
				mStartRow -= ITEMS_PER_PAGE;

			mListView.onRefreshComplete();
			// The empty view shows only when the adapter holds no rows after this load.
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}

	}
}
