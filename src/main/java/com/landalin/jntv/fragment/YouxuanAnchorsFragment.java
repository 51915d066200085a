/*
 * Shows a titled grid of recommended anchors fetched from the server, with a button that opens the
 * full list and item taps that open one anchor's page. onCreateView builds the view and caches the
 * login user's category list. Each onResume starts a GetYouxuanT subclass for the "UserTable" set.
 * Its result callback both fills the adapter and stores the array in mJsonArray. onItemClick reads
 * the tapped entry from that same array by position, so the grid and mJsonArray must hold the same
 * data.
 */
package com.landalin.jntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.RecommendAnchorActivity;
import com.landalin.jntv.adapter.AnchorAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.GetYouxuanT;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouxuanAnchorsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private GridView mGridView;
	private TextView mTitle;
	private Button mMoreButton;
	private AnchorAdapter mAdapter;
	/**
	 * Last "UserTable" array from the server; only handleParsedResult sets it, and onItemClick
	 * indexes into it.
	 */
	private JSONArray mJsonArray;
	private String userId;
	private String categoryList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_youxuan_anchors, null);
		mTitle = (TextView)rootView.findViewById(R.id.tv_title);
		mTitle.setText("优选主播");
		mMoreButton = (Button)rootView.findViewById(R.id.btn_more);
		mMoreButton.setOnClickListener(this);
		
		mAdapter = new AnchorAdapter(getActivity(),4);
		
		mGridView = (GridView)rootView.findViewById(R.id.gv_noscroll);
		
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		//自己的频道类目id
		categoryList = ((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
		return rootView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		LoginUser user = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
		userId = user.getUserId();
		// Arguments go to GetYouxuanT in this order: the set name, the category list cached in
		// onCreateView, 0 and 16, then the user id; "UserTable" is also the key read back in
		// handleParsedResult.
		new GetExcellentHoster(getActivity()).execute("UserTable", categoryList, 0, 16,userId);
	}

	/**
	 * The null check lets this be called before onCreateView, in which case the title is dropped
	 * and onCreateView later sets its default text.
	 */
	public void setTitle(CharSequence title) {
		if(mTitle != null)
			mTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_more:
			((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
			Intent intent = new Intent(getActivity(),RecommendAnchorActivity.class);
			intent.putExtra("title", "优选主播");
			intent.putExtra("method", "getRecommands");
			//01 栏目id
			intent.putExtra("01", "UserTable");
			//02 栏目标志位
			intent.putExtra("02", 1);
			//03 获取起始位置 
			intent.putExtra("03", 0);
			//04 获取结束位置
			intent.putExtra("04", Integer.MAX_VALUE);
			
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject json = mJsonArray.optJSONObject(position);
		Intent intent = new Intent(getActivity(), AnchorActivity.class);
		try {
			// If the entry has no "UserId", getString throws, the stack trace is printed and no
			// activity is started.
			intent.putExtra("userId", json.getString("UserId"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class GetExcellentHoster extends GetYouxuanT {

		public GetExcellentHoster(Context context) {
			super(context);
		}

		@Override
		public void handleParsedResult(Object result) {
			// Null or non-HashMap results are ignored, so the grid keeps whatever it showed
			// before.
			if(result != null && (result instanceof HashMap)) {
				HashMap<String,JSONArray> allResults = (HashMap<String,JSONArray>)result;
				mJsonArray = allResults.get("UserTable");
				mAdapter.setData(mJsonArray);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public String getErrorMessage() {
			return "获取优选主播失败";
		}
		
	}
}
