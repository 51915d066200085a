/*
 * Fragment listing the campaigns a user has taken part in, five per page, with pull-down to reload
 * and pull-up to fetch more. load picks the row window and target user and runs
 * QueryJoinedActivity, whose doRequest asks JNTV.getFavorOrPublish for D_Activity items. The
 * parsed array replaces or is appended to both the adapter and mJSONArray, and onItemClick indexes
 * mJSONArray to choose the screen for a tapped campaign from its Status.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.CampaignListAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinedActivityFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	private LoginUser mLoginUser;
	private PullToRefreshListView mListView;
	/**
	 * Mirrors the adapter's rows in the same order so onItemClick can map a tapped row back to its
	 * JSON object.
	 */
	private JSONArray mJSONArray;
	private CampaignListAdapter mAdapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list counts one row ahead of the data, so the position is shifted
		// down by one to index mJSONArray.
		JSONObject object = mJSONArray.optJSONObject(position - 1);
		// A missing Status is treated as "2"; "2" opens the sign-up screen when IsOperated is "1"
		// and the detail screen otherwise, "3" voting, "4" over, and anything else the detail
		// screen.
		String flag = object.optString("Status", "2");
		Intent intent;
		switch (flag) {
		case "2": {
			// 判断是否已报名
			if (object.optString("IsOperated").equals("1")) {
				intent = new Intent(getActivity(), ActivitySignUp.class);
			} else {
				intent = new Intent(getActivity(), ActivitySignUpDetail.class);
			}
			break;
		}
		case "3": {
			intent = new Intent(getActivity(), ActivityVoting.class);
			break;
		}
		case "4": {
			intent = new Intent(getActivity(), ActivityOver.class);
			break;
		}
		default: {
			intent = new Intent(getActivity(), ActivitySignUpDetail.class);
			break;
		}
		}
		intent.putExtra("jsonObject", object.toString());
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化适配器
		mAdapter = new CampaignListAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ptr_list, null);

		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mListView.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, which call load with append false and true.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		JNTVApplication app = (JNTVApplication) getActivity().getApplication();
		// The login user must be set before load, which reads its user id.
		mLoginUser = app.getLoginUser();

		((TextView) view.findViewById(R.id.empty_message)).setText("该用户近期没有参与活动~");

		load(false);

		return view;
	}

	private String mTargetUserId;

	/**
	 * Must be called before the view is created to take effect on the first load; when empty, load
	 * falls back to the logged-in user.
	 */
	public void setTargetUserId(String userId) {
		this.mTargetUserId = userId;
	}

	@Override
	public void onResume() {
		super.onResume();
		JNTVApplication app = (JNTVApplication) getActivity().getApplication();
		// Rereads the login user so a login change made on another screen is used by later loads.
		mLoginUser = app.getLoginUser();
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(true);
	}

	private static final int ITEMS_PER_PAGE = 5;
	private int mStartRow = 0;

	/**
	 * A reload resets the window to rows 0 to 5; each pull-up moves it by five, e.g. 5 to 10 then
	 * 10 to 15. The execute arguments must keep the order that doRequest casts them in.
	 */
	private void load(boolean append) {
		if (!append) {
			mStartRow = 0;
		} else {
			mStartRow += ITEMS_PER_PAGE;
		}

		if (TextUtils.isEmpty(mTargetUserId)) {
			mTargetUserId = mLoginUser.getUserId();
		}
		new QueryJoinedActivity(JNTVApplication.getAppContext()).execute(mStartRow, mStartRow + ITEMS_PER_PAGE, append,
				mTargetUserId, mLoginUser.getUserId());
	}

	private class QueryJoinedActivity extends AsyncT {
		private boolean isAppend;

		public QueryJoinedActivity(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Favor:得到我喜欢的D ; Publish:表示得到我发表的D
			final String sObjName = "D_Activity";
			final String sType = "Favor";

			int from = (Integer) params[0];

			int end = (Integer) params[1];

			// Stored for handleParsedResult and afterAll, which run later on the same task.
			isAppend = (Boolean) params[2];

			String toUserId = (String) params[3];

			String userId = (String) params[4];

			final JSONObject jsonObject = JNTV.getFavorOrPublish(sObjName, toUserId, sType, userId, from, end);
			return jsonObject;
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// Stops the refresh indicator as soon as any response arrives.
			mListView.onRefreshComplete();

			JSONObject object = r.optJSONObject("ResponseObject");
			return object.optJSONArray("D_Activity");
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void handleParsedResult(Object r) {
			if (r == null || !(r instanceof JSONArray)) {
				return;
			}

			// 暂无数据
			if ((mJSONArray == null || mJSONArray.length() == 0) && ((JSONArray) r).length() == 0) {
				mListView.setVisibility(View.GONE);
			}

			JSONArray jsonArray = (JSONArray) r;
			if (!isAppend) {
				mAdapter.setData(jsonArray);
				mJSONArray = jsonArray;
			} else {
				mAdapter.appendData(jsonArray);
				List<JSONArray> jsonArrayList = new ArrayList<JSONArray>();
				jsonArrayList.add(mJSONArray);
				jsonArrayList.add(jsonArray);
				// Joins the old and new arrays so mJSONArray keeps matching the appended adapter
				// rows.
				JSONArray jsonResultArray = FileUtil.jsonArrayJoin(jsonArrayList);
				mJSONArray = jsonResultArray;
			}
		}

		@Override
		public void afterAll() {
			// A failed pull-up rolls the window back, so the next pull-up asks for the same page
			// again.
			if (isAppend && !isResultOK()) mStartRow -= ITEMS_PER_PAGE;
		}

	}

}
