/*
 * Offers password recovery on two tabs, phone and email, in a ViewPager linked to a
 * TabPageIndicator. PhoneEmailAdapter creates both fragments in its constructor and supplies them
 * and their tab titles by position. The back button leaves the screen through onBackPressed.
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
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class GetBackPasswordActivity extends NoTitleFragmentActivity implements
		View.OnClickListener {
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_back_password);
		setTheme(R.style.StyledIndicators);

		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("找回密码");
		findViewById(R.id.iv_back).setOnClickListener(this);
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		TabPageIndicator mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		FragmentPagerAdapter mAdapter = new PhoneEmailAdapter(
				getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		// The indicator is linked only after the pager has its adapter, because it reads page
		// titles and the page count from that adapter.
		mPageIndicator.setViewPager(mPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * FRAGMENT_TITLES and mFragments are indexed by the same position, so a new page needs both a
	 * fragment and a title added in the same order.
	 */
	private class PhoneEmailAdapter extends FragmentPagerAdapter {
		private final String[] FRAGMENT_TITLES = { "手机找回密码", "邮箱找回密码" };
		private List<Fragment> mFragments = new ArrayList<Fragment>();

		public PhoneEmailAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			mFragments.add(new GetPasswordByPhoneFragment());
			mFragments.add(new GetPasswordByEmailFragment());
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return FRAGMENT_TITLES[position];
		}

		@Override
		public int getCount() {
			// The count comes from mFragments, so a position past the end of FRAGMENT_TITLES would
			// throw in getPageTitle if a fragment were added without a title.
			return mFragments.size();
		}

	}
}
