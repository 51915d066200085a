/*
 * Shows a user's voice lists in a swipeable pager with tab titles. onCreate compares the "userId"
 * extra with the logged-in user's id, and every fragment receives the same arguments bundle
 * holding that id and an isMe flag. A second, saved-voices page is added and the indicator shown
 * only when the viewer is that user; otherwise there is a single page and the indicator is hidden.
 * GoogleMusicAdapter serves pages from mFragments and titles from TAB_TITLES at the same
 * positions.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.fragment.MyFavoriteVoiceFragment;
import com.landalin.jntv.fragment.MyVoiceFragment;
import com.landalin.jntv.tool.LoginUtils;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class VoiceActivity extends NoTitleFragmentActivity implements OnClickListener{
	/**
	 * Titles match fragment positions, so the order here must follow the order in which fragments
	 * are added to mFragments.
	 */
	private final int[] TAB_TITLES={R.string.my_voice,R.string.saved_voice};
	private List<Fragment> mFragments;

	private ImageView mPlayIcon;
	private String mUserId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the extra is missing, mUserId is null and isMeLogin stays false, because equals(null)
		// returns false.
		mUserId = getIntent().getStringExtra("userId");
		boolean isMeLogin = false;
		if (LoginUtils.isSomeoneLogin(this)) {
			String localUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
			isMeLogin = localUserId.equals(mUserId);
		}
		
		setContentView(R.layout.activity_voice);
		
		// The adapter is attached before mFragments exists; getCount reports 0 for a null list,
		// and the notifyDataSetChanged at the end of onCreate makes the pager pick up the filled
		// list.
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		mFragments = new ArrayList<Fragment>();
		
		Bundle bundle = new Bundle();
		// The same bundle is shared by both fragments, so each one receives the same userId and
		// isMe values.
		bundle.putString("userId", mUserId);
		bundle.putBoolean("isMe", isMeLogin);
		//我的声音
		MyVoiceFragment myVoiceFragment=new MyVoiceFragment();
		myVoiceFragment.setArguments(bundle);
		mFragments.add(myVoiceFragment);
		
		TabPageIndicator indicator=(TabPageIndicator) findViewById(R.id.indicator);
		if (isMeLogin) {
			//已保存声音
			MyFavoriteVoiceFragment favoriteVoiceFragment=new MyFavoriteVoiceFragment();
			favoriteVoiceFragment.setArguments(bundle);
			mFragments.add(favoriteVoiceFragment);
			
			AppUtils.setViewVisibility(indicator, View.VISIBLE);
		}
		else {
			//只显示一个标题(我的声音)，隐藏indicator
			AppUtils.setViewVisibility(indicator, View.GONE);
		}
		// The indicator is bound to the pager even when hidden, keeping both views in step for the
		// one-page case.
		indicator.setViewPager(pager);
		
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.voice);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// INVISIBLE hides the broadcast view but keeps its space in the title bar layout.
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		
		adapter.notifyDataSetChanged();
		
	}
	
	private class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position)
        {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getString(TAB_TITLES[position]);
        }

        @Override
        public int getCount()
        {
            // At most two pages exist, which matches the two entries in TAB_TITLES.
            return mFragments == null ? 0 : mFragments.size();
        }
    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
			
		default:
			break;
		}
		
	}
	
}
