/*
 * Lists a contest's entries in a pull-to-refresh grid and pages through them 20 at a time. Pulling
 * down reloads from row 0, and pulling up asks for the next block and adds it to the grid.
 * mAtivityUserArray holds the same rows as the adapter, so a tapped position maps to its entry.
 * Tapping an entry opens ActivityProductionDetail with voting switched off.
 */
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
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动回顾
 *
 */
public class ActivityReviewFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView>, AdapterView.OnItemClickListener {
	private final static int ITEMS_PER_PAGE = 20;
	private PullToRefreshGridView mGridView;
	private JSONObject mActivityObject;
	private ActivityUserAdapter mAdapter;
	/**
	 * Kept the same length and order as the adapter's data, so onItemClick can index it by grid
	 * position.
	 */
	private JSONArray mAtivityUserArray;
	/**
	 * First row of the last page requested; on a first load it covers rows 0 to 20.
	 */
	private int mStartRow=0;

	/** The constructor the system calls when it recreates the fragment. */
	public ActivityReviewFragment() {
	}

	/**
	 * The campaign also goes into the arguments, which the system hands back when it recreates the
	 * fragment.
	 */
	public ActivityReviewFragment(JSONObject jsonObject) {
		this.mActivityObject = jsonObject;
		Bundle bundle = new Bundle();
		bundle.putString("activityObject", jsonObject.toString());
		setArguments(bundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject jsonObject = mAtivityUserArray.optJSONObject(position);
		Intent intent = new Intent(getActivity(),ActivityProductionDetail.class);
		intent.putExtra("jsonObject", jsonObject.toString());
		intent.putExtra("activityObject", mActivityObject.toString());
		// Passing false makes the detail screen disable its vote button for these entries.
		intent.putExtra(ActivityProductionDetail.STATUS,false);
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Empty only after the system recreated the fragment through the no-argument constructor.
		if (mActivityObject == null) {
			try {
				mActivityObject = new JSONObject(getArguments().getString("activityObject"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		View view = inflater.inflate(R.layout.activity_ptr_grid, null);
		mAdapter = new ActivityUserAdapter(getActivity());

		mGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		// Both directions are enabled: pull-down fires onPullDownToRefresh and pull-up fires
		// onPullUpToRefresh.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);

		mGridView.setId(android.R.id.list);
		mGridView.setOnRefreshListener(this);
		mGridView.getRefreshableView().setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		
		load(false);
		return view;
	}

	private void load(boolean append) {
		if (!append) {
			mStartRow=0;
		} else{
			// The row is moved ahead before the request, for example from 0 to 20 so the request
			// covers 20 to 40; afterAll moves it back if that load fails.
			mStartRow += ITEMS_PER_PAGE;
		}
		// The parameters are the contest RowKey, the start row, the end row and the append flag,
		// in the order doRequest reads them.
		new QueryActivityUserTask(getActivity()).execute(mActivityObject.optString("RowKey"), mStartRow, mStartRow + ITEMS_PER_PAGE, append);
	}


	/** The column the entries are listed by, highest first: the newest here. */
	protected String orderField() {
		return "F_CRDATE";
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		load(true);
	}

	private class QueryActivityUserTask extends AsyncT{
		boolean _append = false;
		public QueryActivityUserTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String subjectId = (String) params[0];
			// String.valueOf lets this accept an Integer as well as a numeric String.
			int startRow = Integer.parseInt(String.valueOf(params[1]));
			int endRow = Integer.parseInt(String.valueOf(params[2]));
			// The append flag is stored on the task so handleParsedResult and afterAll can tell a
			// reload from a next page.
			_append=(Boolean) params[3];
			return JNTV.queryCommon("D_ActivityUser", "ActivityID", subjectId, orderField(), "1", startRow, endRow);
		}

		@Override
		public void handleParsedResult(Object r) {
			// A null result, from a response with no D_Audio array, leaves the grid and the array
			// unchanged.
			if (r != null && r instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) r;
				if(_append){
					mAdapter.appendData(jsonArray);
					List<JSONArray> jsonArrayList = new ArrayList<JSONArray>();
					jsonArrayList.add(mAtivityUserArray);
					jsonArrayList.add(jsonArray);
					// The old and new rows are joined in order so the positions keep matching what
					// appendData shows.
					mAtivityUserArray=FileUtil.jsonArrayJoin(jsonArrayList);
				}else{
					mAdapter.setData(jsonArray);
					mAtivityUserArray = jsonArray;
				}
				
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject remapDS = r;
			JSONObject resObj = remapDS.optJSONObject("ResponseObject");
			if(resObj!=null){
				JSONArray resArray = resObj.optJSONArray("D_ActivityUser");
				if(resArray!=null){
					return resArray;
				}
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			if(_append&&!isResultOK()){
				// A failed next-page load puts the start row back, for example from 20 to 0, so
				// the next pull-up asks for the same block again.
				mStartRow-=ITEMS_PER_PAGE;
			}
			// Runs after every load, whether it succeeded or failed, and ends the refresh
			// animation.
			mGridView.onRefreshComplete();
		}
	}
}
