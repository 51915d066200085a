/*
 * Shows recommended anchors in a pull-to-refresh list, page by page, and opens AnchorActivity with
 * the tapped anchor's "UserId". Paging follows a shared mStartRow: pull-down resets it to 0,
 * pull-up advances it by 20, and afterAll moves it back after a failed append. parseResultJSON
 * only extracts the "UserTable" array, while handleParsedResult stops the refresh indicator,
 * closes the loading dialog and updates the adapter.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.AnchorListAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAnchorActivity extends NoTitleActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final int ITEMS_PER_PAGE = 20;
	private PullToRefreshListView mListView;
	private Dialog mProgressDialog;
	private AnchorListAdapter mAdapter;
	/**
	 * Start row of the latest requested page, changed by each load task in doRequest.
	 */
	private int mStartRow = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_detail);
		String itemName = getIntent().getStringExtra("title");
		mAdapter = new AnchorListAdapter(this);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText(itemName);
		title.setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast),
				View.INVISIBLE);
		((TextView) findViewById(R.id.empty_message)).setText("暂时没有更多推荐主播，敬请期待!");
		mProgressDialog = DialogUtil.createLoadingDialog(this);
		mProgressDialog.show();
		load(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return to this screen, so rows reflect any changes made elsewhere.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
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
		new AsyncGetAnchorT(this).execute(getIntent(), append);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Position minus one converts the list position to the adapter index.
		JSONObject jsonAnchor = mAdapter.getItem(position - 1);
		Intent intent = new Intent(RecommendAnchorActivity.this,
				AnchorActivity.class);
		try {
			// getString throws when "UserId" is missing. The exception is only printed, and
			// AnchorActivity still starts without that extra.
			intent.putExtra("userId", jsonAnchor.getString("UserId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_num1_title:
			mListView.getRefreshableView().scrollTo(0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads one page of recommended anchors, either replacing or appending to the list.
	 */
	private class AsyncGetAnchorT extends AsyncT {

		private boolean mAppend = false;

		public AsyncGetAnchorT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// params[1] is the append flag, and params[0] is the launching Intent, which gets this
			// page's row range and user id.
			mAppend = (boolean) params[1];
			if (mAppend) {
				mStartRow += ITEMS_PER_PAGE;
			} else {
				mStartRow = 0;
			}
			Intent request = (Intent) params[0];
			// start row, end row and user id of the request
			request.putExtra("03", mStartRow);
			// For the second page this sends a start of 20 and an end of 40.
			request.putExtra("04", mStartRow + ITEMS_PER_PAGE);
			JNTVApplication application = (JNTVApplication)getApplication();
			LoginUser user = application.getLoginUser();
			String userId = user.getUserId();
			request.putExtra("05", userId);
			return JNTV.callMethod(request);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject response = r.optJSONObject("ResponseObject");
			if (response != null) {
				return response.optJSONArray("UserTable");
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object r) {
			mListView.onRefreshComplete();
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			// Only a non-empty array changes the adapter. An empty or null result shows a toast
			// and keeps the rows already loaded, even on a pull-down.
			if ((r != null) && (r instanceof JSONArray)
					&& ((JSONArray) r).length() > 0) {
				JSONArray array = (JSONArray) r;
				if (mAppend) {
					mAdapter.appendData(array);
				} else {
					mAdapter.setData(array);
				}
			} else if (r == null || ((JSONArray) r).length() <= 0) {
				Toast.makeText(RecommendAnchorActivity.this, "无更多主播了",Toast.LENGTH_SHORT).show();
			}
			// Hides the list when the adapter holds no rows.
			AppUtils.setViewVisibility(mListView,
					mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public String getErrorMessage() {
			return "获取主播失败";
		}

		@Override
		public void afterAll() {
			// roll back the page offset when loading more failed
			if (mAppend && !isResultOK()) {
				// A failed pull-up returns the offset, for example from 40 to 20, so the same page
				// is requested again next time.
				mStartRow -= ITEMS_PER_PAGE;
			}
		}

	}
}
