package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.ActivityUserAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 比赛成绩：已结束活动的全部参赛作品，按得票数 VoteCount 从高到低排列。点击打开作品详情。
 */
public final class ActivityResultFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView>, AdapterView.OnItemClickListener {
	private PullToRefreshGridView mGridView;
	private JSONObject mActivityObject;
	private ActivityUserAdapter mAdapter;
	private JSONArray mActivityUserArray;

	public ActivityResultFragment(JSONObject jsonObject) {
		this.mActivityObject = jsonObject;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject jsonObject = mActivityUserArray.optJSONObject(position);
		Intent intent = new Intent(getActivity(), ActivityProductionDetail.class);
		intent.putExtra("jsonObject", jsonObject.toString());
		intent.putExtra("activityObject", mActivityObject.toString());
		intent.putExtra(ActivityProductionDetail.STATUS, false);
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ptr_grid, null);
		mAdapter = new ActivityUserAdapter(getActivity());

		mGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mGridView.setOnRefreshListener(this);
		mGridView.getRefreshableView().setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		load();
		return view;
	}

	private void load() {
		new QueryResultTask(getActivity()).execute(mActivityObject.optString("RowKey"));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		load();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		load();
	}

	private class QueryResultTask extends AsyncT {

		public QueryResultTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryCommon("D_ActivityUser", "ActivityID", (String) params[0], "VoteCount", "1", 0,
					Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONArray("D_ActivityUser") : null;
		}

		@Override
		public void handleParsedResult(Object r) {
			if (r instanceof JSONArray) {
				mActivityUserArray = (JSONArray) r;
				mAdapter.setData(mActivityUserArray);
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			mGridView.onRefreshComplete();
		}
	}
}
