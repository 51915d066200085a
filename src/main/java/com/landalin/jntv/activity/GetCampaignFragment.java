/*
 * Shows a paged, pull-to-refresh list of campaign items fetched from the server five rows at a
 * time. Pulling down reloads from row 0, and pulling up asks for the next five rows. Both go
 * through load and QueryActivityTask. The task replaces or extends both the adapter's data and
 * mJSONArray, which onItemClick reads to open a screen chosen by the item's Status.
 * mFragmentIndex, set by the host through setPosition, selects the "Lastest" or "Top" ordering.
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
import android.widget.ListView;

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

public class GetCampaignFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener{
	private CampaignListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private static final int ITEMS_PER_PAGE = 5;
	private int mStartRow = 0;
    private int mFragmentIndex = 0;
	/**
	 * mJSONArray mirrors the rows in the adapter, so that a click position can be mapped back to
	 * its JSON object.
	 */
	private JSONArray mJSONArray;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list puts a header row before the data rows
        JSONObject jsonObject = mJSONArray.optJSONObject(position - 1);
        // A missing Status is read as "2", so it opens the same screen as status 2. Any other
        // unknown value also falls to the default case, which uses that screen.
        String status = jsonObject.optString("Status","2");
        Intent intent = null;
        switch (status){
            case "2":
                intent = new Intent(getActivity(),ActivitySignUpDetail.class);
                break;
            case "3":
                intent = new Intent(getActivity(),ActivityVoting.class);
                break;
            case "4":
                intent = new Intent(getActivity(),ActivityOver.class);
                break;
            default:
                intent = new Intent(getActivity(),ActivitySignUpDetail.class);
                break;
        }
        // The whole item is passed as a JSON string, and the opened screen is expected to parse it
        // back.
        intent.putExtra("jsonObject",jsonObject.toString());
        startActivity(intent);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new CampaignListAdapter(getActivity());
	}

    /**
     * setPosition should be called before the first load, because doRequest reads mFragmentIndex
     * when the request runs.
     */
    public void setPosition(int position){
        mFragmentIndex = position;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_ptr_list, null);
		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mListView.setOnRefreshListener(this);
		// Mode BOTH enables both gestures: pull-down calls onPullDownToRefresh and pull-up calls
		// onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
		load(false);
		return rootView;
	}

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        load(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(true);
    }


	/**
	 * The flag means "append". false resets mStartRow to 0, and true advances it by one page. For
	 * example, from 0 a pull-up sets mStartRow to 5 and requests rows 5 to 10, while a pull-down
	 * goes back to 0 to 5. The same flag travels to the task as its third parameter.
	 */
	private void load(boolean initial) {
		if (!initial) {
			mStartRow = 0;
		} else {
			mStartRow += ITEMS_PER_PAGE;
		}
		new QueryActivityTask(getActivity()).execute(mStartRow, mStartRow
				+ ITEMS_PER_PAGE, initial);
	}

	private class QueryActivityTask extends AsyncT {
		private boolean _append = false;

		public QueryActivityTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Each value goes through String.valueOf before parsing, so the boxed Integer
			// arguments from load are read without a direct cast.
			int begin = Integer.parseInt(String.valueOf(params[0]));
			int end = Integer.parseInt(String.valueOf(params[1]));
			_append = (Boolean) params[2];
			JSONObject response = null;
			Context context = getActivity();
			// When the fragment is no longer attached, no request is sent and null is returned.
			if (context != null) {
				LoginUser loginUser = ((JNTVApplication) getActivity()
						.getApplication()).getLoginUser();
                // Index 1 requests the "Top" ordering; 0 and every other index request "Lastest".
                switch (mFragmentIndex){
                    case 0:
                        response = JNTV
                                .getLatestTop("D_Activity", "Lastest", begin, end, loginUser.getUserId());
                        break;
                    case 1:
                        response = JNTV
                                .getLatestTop("D_Activity", "Top", begin, end, loginUser.getUserId());
                        break;
                    default:
                        response = JNTV
                                .getLatestTop("D_Activity", "Lastest", begin, end, loginUser.getUserId());
                }
			}
			return response;
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			JSONArray array = null;
			JSONObject object = result.optJSONObject("ResponseObject");
			if (object != null) {
				array = object.optJSONArray("D_Activity");
				// An empty array is turned into null, so handleParsedResult leaves the current
				// rows untouched when a page has no items.
				if (array == null || array.length() == 0) {
					array = null;
				}
			}
			return array;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result != null && result instanceof JSONArray) {
				JSONArray array = (JSONArray) result;
				// When appending, the new page is added to the adapter and joined after the old
				// rows in mJSONArray, so the indexes in both stay aligned.
				if (_append) {
					mAdapter.appendData(array);
					List<JSONArray> list = new ArrayList<JSONArray>();
					list.add(mJSONArray);
					list.add(array);
					mJSONArray = FileUtil.jsonArrayJoin(list);
				} else {
					mAdapter.setData(array);
					mJSONArray = array;
				}
			}
		}

		@Override
		public void afterAll() {
			// A failed append moves mStartRow back by one page, so the next pull-up asks for the
			// same rows again. For example, 5 goes back to 0. onRefreshComplete then stops the
			// refresh indicator in every case.
			if (_append && !isResultOK()) {
				mStartRow -= ITEMS_PER_PAGE;
			}
			mListView.onRefreshComplete();
		}
	}
}
