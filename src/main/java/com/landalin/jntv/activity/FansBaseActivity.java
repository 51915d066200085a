/*
 * Lists rows of the D_UserFans table for one user, matched on the UserID column in MODE_MY_FANS or
 * on the FanID column in MODE_FOCUSED_BY_ME. Subclasses must call setUserId and setMode before
 * super.onCreate, because onCreate reads mMode once to pick the title, the empty-list text and the
 * adapter mode. onCreate then starts QueryFansT, which fills the adapter from the response and
 * hides the list if it stays empty. Tapping a row opens AnchorActivity for the other user in that
 * row.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.FansAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansBaseActivity extends NoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	public static final int MODE_FOCUSED_BY_ME = 0;
	public static final int MODE_MY_FANS = 1;
	
	private FansAdapter mAdapter;
	private ListView mListView;
	private boolean mIsMe = false;
	
	private int mMode = MODE_MY_FANS;
	private String mUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_base);
		findViewById(R.id.iv_back).setOnClickListener(this);
		String title;
		if(mMode == MODE_FOCUSED_BY_ME){
			title = "关注";
		}else{
			title = "粉丝";
		}
		((TextView)findViewById(R.id.tv_num1_title)).setText(title);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		mListView = (ListView)findViewById(R.id.lv_list);
		
		mAdapter = new FansAdapter(this);
		mAdapter.setMode(mMode);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		
		if(LoginUtils.isSomeoneLogin(this)){
			String loginUser = ((JNTVApplication)getApplication()).getLoginUser().getUserId();
			// A null mUserId gives false here, since equals is called on the login id.
			mIsMe = loginUser.equals(mUserId);
		}else{
			mIsMe = false;
		}
		
		if(mIsMe){
			((TextView)findViewById(R.id.empty_message)).setText("还没有"+title+"哦\n多多关注别的主播吧~");
		}else{
			((TextView)findViewById(R.id.empty_message)).setText("他还没有"+title+"~");
		}
		
		new QueryFansT(this).execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject obj = mAdapter.getItem(position);
		// The other user sits in the column the query did not filter on: UserID in followed mode,
		// FanID in fans mode.
		String userId = obj.optString(mMode == MODE_FOCUSED_BY_ME ? "UserID"  : "FanID");
		
		Intent intent = new Intent(this, AnchorActivity.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		onBackPressed();
	}
	
	private class QueryFansT extends AsyncT{

		public QueryFansT(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			
			// With no id set, the query falls back to the logged-in user, and mUserId keeps that
			// value afterwards.
			if(TextUtils.isEmpty(FansBaseActivity.this.mUserId)){
				String userId = ((JNTVApplication)getApplication()).getLoginUser().getUserId();
				FansBaseActivity.this.mUserId = userId;
			}
			
			// For example, in MODE_MY_FANS with mUserId "42" this asks for rows whose UserID is
			// "42", sorted on F_CRDATE, with no practical upper limit on the count.
			return JNTV.queryCommon("D_UserFans", mMode == MODE_MY_FANS?"UserID":"FanID", mUserId, "F_CRDATE", "1", 0, Integer.MAX_VALUE);
		}
		
		@Override
		public void handleParsedResult(Object r) {
			// instanceof is false for null, so a missing array leaves the adapter's current data
			// untouched.
			if(r != null && r instanceof JSONArray){
				mAdapter.setData((JSONArray)r);
			}
		}
		
		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj!=null?resObj.optJSONArray("D_UserFans"):null;
		}
		
		@Override
		public String getErrorMessage() {
			return "";
		}

		@Override
		public void afterAll() {
			// Runs after the request whatever its outcome, so an empty or failed load leaves the
			// list GONE.
			AppUtils.setViewVisibility(mListView, mAdapter.getCount()>0?View.VISIBLE:View.GONE);
		}
		
	}

	public void setUserId(String userId){
		mUserId = userId;
	}
	
	public void setMode(int mode){
		// Any value other than the two mode constants falls back to MODE_MY_FANS.
		if(mode == MODE_FOCUSED_BY_ME || mode ==MODE_MY_FANS){
			mMode = mode;
		}else{
			mMode = MODE_MY_FANS;
		}
	}
}
