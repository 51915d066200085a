/*
 * Shows the campaign list as swipeable tabs, one GetCampaignFragment per entry of mTabsTitle,
 * linked to a TabPageIndicator. Each fragment gets its tab index through setPosition, and the
 * adapter receives titles and fragments as two lists in the same order. The play-status view is
 * bound to the audio agency while the activity is resumed and unbound on pause.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class Find_CampaignListActivity extends NoTitleFragmentActivity implements View.OnClickListener {

	public static final int SHOW_ACTIVITY_RECORMAND = 0;
	public static final int SHOW_ACTIVITY_NEWEST = 1;
	public static final int SHOW_ACTIVITY_HOTEST = 2;
	public static final String STATUS_ACTIVITY_SIGNING = "2";
	public static final String STATUS_ACTIVITY_VOTING = "3";
	public static final String STATUS_ACTIVITY_OVER = "4";
	/**
	 * The tab count follows from this array's length, giving two tabs: index 0 for newest and
	 * index 1 for hottest.
	 */
	private static final int[] mTabsTitle = new int[] {R.string.new_activity, R.string.hot_activity};
	
	private AudioServiceViewAgency mAgency;
	private ImageView mPlayStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		mAgency = new AudioServiceViewAgency();
		setContentView(R.layout.activity_campaignlist);
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.activity);
		// The agency is bound to the tv_broadcast view, cast to ImageView.
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		CommonPagerAdapter adapter = new CommonPagerAdapter(getSupportFragmentManager());
		List<Fragment> fragments = new ArrayList<Fragment>();
		List<String> titles = new ArrayList<String>();
		// Titles and fragments are added in the same pass, so index i in both lists refers to the
		// same tab.
		for (int i=0; i<Find_CampaignListActivity.mTabsTitle.length;i++) {
			GetCampaignFragment fragment = new GetCampaignFragment();
			fragment.setPosition(i);
			fragments.add(fragment);
			titles.add(getResources().getString(Find_CampaignListActivity.mTabsTitle[i]));
		}
		adapter.setData(titles, fragments);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// The indicator is attached before the first page is selected, so it starts on page 0.
		pager.setCurrentItem(0);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mAgency.bind(mPlayStatus);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAgency.unbind();
	}
	
	@Override
	public void onClick(View v) {
		// The only view given this listener is the back arrow, so any click goes back.
		onBackPressed();
	}

}
