/*
 * Shows a user's albums in a swipeable pager with a tab strip. The "userId" extra selects whose
 * albums are shown, and it is compared with the logged-in user's id. On a match, a second page of
 * favoured albums is added and the tab indicator is shown; otherwise there is one page and the
 * indicator is hidden. Both fragments share one argument Bundle holding "userId" and "isMe". The
 * adapter reads mFragments lazily, so the list is filled after setAdapter and a final
 * notifyDataSetChanged makes the pager pick up the pages.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.fragment.MyAlbumFragment;
import com.landalin.jntv.fragment.MyFavorAlbumFragment;
import com.landalin.jntv.tool.LoginUtils;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentAlbumActivity extends NoTitleFragmentActivity implements View.OnClickListener{
	    
	/**
	 * Indexed by page position in getPageTitle, so it must have an entry for every fragment added
	 * to mFragments.
	 */
	private final int[] TAG_TITLES = new int[]{R.string.my_album,R.string.subcribed_album};
	private List<Fragment> mFragments;
	private String mUserId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getIntent().getStringExtra("userId");

		boolean isMe = false;
		if(LoginUtils.isSomeoneLogin(this)){
			String me = ((JNTVApplication)getApplication()).getLoginUser().getUserId();
			// A missing "userId" extra makes equals return false, so only the first page is built.
			isMe = me.equals(mUserId);
		}
		setContentView(R.layout.activity_my_fragment_album);
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// Created after the adapter is attached; until then getCount reports 0 through its null
		// check.
		mFragments = new ArrayList<Fragment>();
		Bundle args = new Bundle();
		args.putString("userId", mUserId);
		args.putBoolean("isMe",isMe);
		MyAlbumFragment alf=new MyAlbumFragment();
		alf.setArguments(args);
		mFragments.add(alf);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		// Only the viewer's own albums get the second page, so the two-page layout exists only
		// when isMe is true.
		if(isMe){
			MyFavorAlbumFragment mflf=new MyFavorAlbumFragment();
			mflf.setArguments(args);
			mFragments.add(mflf);
			AppUtils.setViewVisibility(indicator, View.VISIBLE);
		}
		else{
			AppUtils.setViewVisibility(indicator, View.GONE);
		}
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.album2);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		// Needed because the pages were added after setAdapter; without it the pager keeps the
		// count it read when attached.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_back:
				onBackPressed();
				break;
		}
	}
	
	private class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override public CharSequence getPageTitle(int position) {
            return getString(TAG_TITLES[position]);
        }

        @Override public int getCount() {
            // The null check covers the adapter being queried during setAdapter, before mFragments
            // exists.
            return mFragments==null?0:mFragments.size();
        }
    }

}
