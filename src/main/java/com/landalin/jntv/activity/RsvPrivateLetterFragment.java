/*
 * Shows a pull-to-refresh list of private letters for the logged-in user, fetched 20 rows at a
 * time through PrivateLetterAtMeTask. load() computes the row window and starts a SentAtTask.
 * Pulling down resets to row 0 and replaces the data, while pulling up appends the next page. The
 * task rolls the offset back when an appended page fails, then ends the refresh and shows the
 * empty view if no rows remain. Tapping a row opens AnchorPrivateMsgActivity with the letter's
 * sender details.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public final class RsvPrivateLetterFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private static final int ITEMS_PER_PAGE = 20;
	private PrivateMsgAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Offset of the first requested row; load() and SentAtTask.afterAll both change it.
	 */
	private int mStartRow = 0;
	private View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);

		mAdapter = new PrivateMsgAdapter(getActivity(), 0);

		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		mListView.setOnRefreshListener(this);
		mListView.setId(android.R.id.list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Clicks are attached to the inner ListView, so the positions include the header row that
		// the pull-to-refresh list adds.
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
		mListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		mListView.getRefreshableView().setDividerHeight((int) getResources().getDisplayMetrics().density * 8);

		mEmptyView = view.findViewById(R.id.empty_view);
		((TextView) view.findViewById(R.id.empty_message)).setText("信箱里空空如也~");

		load(false);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting one skips that header, so tapping the first letter (position 1) reads
		// adapter index 0.
		JSONObject obj = mAdapter.getItem(position - 1);

		Intent privateletter = new Intent(getActivity(), AnchorPrivateMsgActivity.class);
		// The sender's id, name and icon from the F_CRUser fields become the extras that the
		// conversation screen receives.
		privateletter.putExtra("id", obj.optString("F_CRUser"));
		privateletter.putExtra("name", obj.optString("F_CRUserName"));
		privateletter.putExtra("icon", obj.optString("F_CRUserIcon"));
		startActivity(privateletter);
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
		// For example, after two pull-ups the window is rows 40 to 60, and a pull-down sets it
		// back to rows 0 to 20.
		if (!append) mStartRow = 0;
		else mStartRow += ITEMS_PER_PAGE;

		LoginUser user = ((JNTVApplication) getActivity().getApplication()).getLoginUser();
		// The parameters are the user id, two fixed flags, the start row, the end row and the
		// append flag; doRequest expects the flag at index 5.
		new SentAtTask(getActivity()).execute(user.getUserId(), "1", "1", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
	}

	private class SentAtTask extends PrivateLetterAtMeTask {

		private boolean _append;

		public SentAtTask(Context context) {
			super(context);
			_append = false;
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// The flag is saved here so that handleParsedResult and afterAll know whether this
			// request was a page append.
			_append = (Boolean) params[5];
			return super.doRequest(params);
		}

		@Override
		public void handleParsedResult(Object r) {
			// Results that are not JSONArray leave the current list unchanged.
			if (r != null && r instanceof JSONArray) {
				JSONArray array = (JSONArray) r;
				if (_append) mAdapter.appendData(array);
				else mAdapter.setData(array);
			}
		}

		@Override
		public void afterAll() {
			super.afterAll();

			// Only a failed append undoes the step, for example 40 back to 20, so the next pull-up
			// retries that page.
			if (_append && !isResultOK()) {
				mStartRow -= ITEMS_PER_PAGE;
			}

			mListView.onRefreshComplete();
			// The empty view appears whenever the adapter is empty, including after a failed first
			// load.
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}

}
