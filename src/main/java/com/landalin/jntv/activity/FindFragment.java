/*
 * Builds the discover tab: a search entry, a shake button, four category buttons and an
 * auto-scrolling banner whose images come from the D_Recommand table. The banner area is sized
 * from the screen width when the view is created, and scrolling starts at once and is stopped in
 * onDestroyView. Each onResume binds the play-status icon to the audio agency and reloads the
 * banner through ScrollTask; onPause unbinds it. ScrollTask pushes the icon URLs into the adapter
 * while parsing and only attaches the page indicator afterwards.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.CircledImageAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.AutoScrollViewPager;
import com.landalin.jntv.view.CycleIndicator;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends Fragment implements View.OnClickListener {
	/**
	 * Used as the row limit of the banner query, so every recommended entry is requested.
	 */
	private static final int MAX_RECORMAND_NUM = Integer.MAX_VALUE;
	private View mShakeButton;
	private AudioServiceViewAgency mAgency;
	private ImageView mPlayStatus;
	
	private AutoScrollViewPager mViewPager;
	private CircledImageAdapter mAdapter;
	private CycleIndicator mCycleIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// A new agency is made for each created view, and the onResume/onPause pair binds and
		// unbinds it.
		mAgency = new AudioServiceViewAgency();
		
		View view = inflater.inflate(R.layout.fragment_find, null);
		view.findViewById(R.id.btn_search).setOnClickListener(this);
		view.findViewById(R.id.et_search).setOnClickListener(this);
		mShakeButton = view.findViewById(R.id.btn_shake_shake);
		mShakeButton.setOnClickListener(this);
		
		mPlayStatus = (ImageView) view.findViewById(R.id.iv_play_status);
		
		LinearLayout scrollViewBorder = (LinearLayout) view.findViewById(R.id.ll_scroll_border);
		// The banner is as wide as the screen and half as tall: a 1080-pixel-wide screen gives a
		// 1080×540 area.
		scrollViewBorder.setLayoutParams(new LinearLayout.LayoutParams(FileUtil.getScreenWidth(getActivity()), FileUtil.getScreenWidth(getActivity()) / 2));
		mViewPager = (AutoScrollViewPager) view.findViewById(R.id.vp_scroll);
		mAdapter = new CircledImageAdapter(getActivity(), null);
		mViewPager.setAdapter(mAdapter);
		mCycleIndicator = (CycleIndicator)view.findViewById(R.id.cycle_indicator);
		// Scrolling starts before any URLs arrive, since the adapter begins with null data.
		mViewPager.startAutoScroll();
		
		// 四个按钮的事件监听器
		view.findViewById(R.id.button1).setOnClickListener(this);
		view.findViewById(R.id.button2).setOnClickListener(this);
		view.findViewById(R.id.button3).setOnClickListener(this);
		view.findViewById(R.id.button4).setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mAgency.bind(mPlayStatus);
		// The banner is refetched on every resume, not only the first time.
		new ScrollTask(getActivity()).execute();		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAgency.unbind();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 当onDestroyView()方法被系统调用时，停止滚动
		if(mViewPager != null && mViewPager.isAutoScrolling()){
			mViewPager.stopAutoScroll();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search field and the search button fall through to the same screen.
		case R.id.et_search:
		case R.id.btn_search:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
			
		case R.id.btn_shake_shake:
			AppUtils.startActivity(getActivity(), ShakeShakeActivity.class);
			break;
			
		// 跳转到各个分目录页面
		case R.id.button1:
			AppUtils.startActivity(getActivity(), Find_CategoriesActivity.class);
			break;
		case R.id.button2:
			AppUtils.startActivity(getActivity(), Find_RankingActivity.class);
			break;
		case R.id.button3:
			AppUtils.startActivity(getActivity(), Find_TopicActivity.class);
			break;
		case R.id.button4:
			AppUtils.startActivity(getActivity(), Find_CampaignListActivity.class);
			break;
			

		default:
			break;
		}
	}
	
	private class ScrollTask extends AsyncT{

		public ScrollTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryCommon("D_Recommand", "RecommandType", "0", "OrderNum", "1", 0, MAX_RECORMAND_NUM);
		}

		@Override
		public void handleParsedResult(Object r) {
			// The indicator is attached only after parseResultJSON has set the URLs, so it sees
			// the new page count.
			mCycleIndicator.setViewPager(mViewPager);
		}
		
		@Override
		public Object parseResultJSON(JSONObject r) {
			try {
				// getJSONObject and getJSONArray throw when a key is missing; the catch below then
				// leaves the adapter's URLs as they were.
				JSONArray jsonArray = r.getJSONObject("ResponseObject").getJSONArray("D_Recommand");		
				String[] imgUrlStrings= new String[jsonArray.length()];
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object= jsonArray.getJSONObject(i);
					// optString yields an empty string for an entry without an icon, keeping
					// indexes aligned with the rows.
					imgUrlStrings[i]= object.optString("RecommandIcon");
				}
				mAdapter.setUrls(imgUrlStrings);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Always null, since the URLs were already handed to the adapter above;
			// handleParsedResult does not use its argument.
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}
		
		@Override
		public void afterAll() {}
	}

}
