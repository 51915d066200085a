/*
 * Lists the users the logged-in user follows, or that user's fans, and returns one chosen row when
 * the back button is pressed. The "mode" extra picks the title, the adapter mode and the query
 * column. The query task fills mFocusArray and the adapter. A tap marks one row's checkbox. The
 * back handler returns the first mFocusArray row at a position the list reports as checked, as
 * JSON under CHOOSED_JSON.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.ChooseFocusAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFocusFanActivity extends NoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * The initial value is replaced in onCreate, where a missing "mode" extra falls back to
	 * MODE_FOCUSED_BY_ME.
	 */
	private int mMode = MODE_MY_FANS;
	private ChooseFocusAdapter mAdapter;
	private JSONArray mFocusArray;
	/**
	 * Holder of the last tapped row; its checkbox is cleared on the next tap, so only one tapped
	 * row stays checked.
	 */
	private ChooseFocusAdapter.VH mLastChoiceVH;
	public static final int MODE_FOCUSED_BY_ME = 0;
	public static final int MODE_MY_FANS = 1;
	public static final String CHOOSED_JSON = "chosedJson";
	private ImageView mPlayingState;
	private AudioServiceViewAgency mAgency;
	
	@Override
	protected void onResume() {
		super.onResume();
		mAgency.bind(mPlayingState);
	}
	@Override
	protected void onStop() {
		// Unbinds before super.onStop(), pairing with the bind in onResume.
		mAgency.unbind();
		super.onStop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_focus_fan);
		mAgency = new AudioServiceViewAgency();
		mPlayingState = (ImageView) findViewById(R.id.tv_broadcast);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		mMode = getIntent().getIntExtra("mode", MODE_FOCUSED_BY_ME);
		TextView tv = (TextView) findViewById(R.id.tv_num1_title);
		tv.setText(mMode == MODE_FOCUSED_BY_ME ? "我的关注" : "我的粉丝");
		
		mListView = (ListView) findViewById(R.id.lv_focused);
		mAdapter = new ChooseFocusAdapter(this, mMode);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		new QueryFansT(this).execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row's holder from the view tag.
		ChooseFocusAdapter.VH vHollder = (ChooseFocusAdapter.VH) view.getTag();
		if(mLastChoiceVH != null){
			mLastChoiceVH.focusAnchorBtn.setChecked(false);
		}
		mLastChoiceVH = vHollder;
		mLastChoiceVH.focusAnchorBtn.setChecked(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back: {
				JSONObject targetObject = null;
				// The first position reported true here, in list order, decides which row is
				// returned.
				SparseBooleanArray choicedArray = mListView.getCheckedItemPositions();
				// 列表尚未加载时没有可选项
				for (int i = 0; mFocusArray != null && i < mFocusArray.length(); i++) {
					if (choicedArray.get(i)) {
						try {
							targetObject = mFocusArray.getJSONObject(i);
							break;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (targetObject != null) {
					Intent intent = new Intent();
					intent.putExtra(CHOOSED_JSON, targetObject.toString());
					setResult(RESULT_OK, intent);
				}
				// Finishes even when no row was chosen; then no result is set, and the caller
				// receives RESULT_CANCELED.
				finish();
			}
				break;
			default:
				break;
		}
	}
	
	private class QueryFansT extends AsyncT {
		
		public QueryFansT(Context context) {
			super(context);
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			LoginUser loginUser = ((JNTVApplication) getApplication()).getLoginUser();
			String userId = loginUser.getUserId();
			String queryColumn;
			// Fans mode matches the UserID column against the user's id, and follows mode matches
			// FanID. The fourth argument switches between FanName and UserName in the same way.
			// Offsets 0 to Integer.MAX_VALUE fetch every row in one request.
			if (mMode == MODE_MY_FANS) {
				queryColumn = "UserID";
			} else {
				queryColumn = "FanID";
			}
			return JNTV.queryCommon("D_UserFans", queryColumn, userId, mMode == MODE_MY_FANS ? "FanName" : "UserName", "1", 0, Integer.MAX_VALUE);
		}
		
		@Override
		public void handleParsedResult(Object r) {
			// A result that is not an array leaves the previous list and mFocusArray in place.
			if (r != null && r instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) r;
				mFocusArray = jsonArray;
				mAdapter.setData(mFocusArray);
			}
		}
		
		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			// Expects the rows at ResponseObject.D_UserFans; a missing level gives null.
			return resObj != null ? resObj.optJSONArray("D_UserFans") : null;
		}
		
		@Override
		public String getErrorMessage() {
			return null;
		}
		
		@Override
		public void afterAll() {
		
		}
	}
}
