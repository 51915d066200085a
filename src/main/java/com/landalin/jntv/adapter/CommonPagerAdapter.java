/*
 * Feeds a ViewPager with fragments from one list and tab labels from a parallel list, matched by
 * index.
 */
package com.landalin.jntv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题与页面一一对应的 Fragment 分页适配器。
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {

	private List<String> mTitles = new ArrayList<String>();
	private List<Fragment> mPages = new ArrayList<Fragment>();

	public CommonPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * The given lists are kept as passed. notifyDataSetChanged makes an attached pager and
	 * indicator reload.
	 */
	public void setData(List<String> titles, List<Fragment> pages) {
		mTitles = titles;
		mPages = pages;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mPages.get(position);
	}

	@Override
	public int getCount() {
		// The page count comes from the pages list. getPageTitle therefore needs a title at every
		// page index.
		return mPages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
