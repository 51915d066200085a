/*
 * Shows one media item's program schedule as three swipeable pages with a tab strip, opening on
 * the middle page. onCreateView reads the "mediaId" argument into mMediaId, and the inner adapter
 * reads it when it builds each page as a MenuListFragment. Each page gets the date that
 * DateUtil.getDate returns for offset -1, 0 or 1.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.DataUtil.DateUtil;
import com.viewpagerindicator.TabPageIndicator;

public final class MenuFragment extends Fragment {
	/**
	 * Page titles by position. Its length is the page count, so it must match the cases in
	 * getItem: a fourth entry would make getItem return null for position 3.
	 */
	private final static int[] DATE = new int[] { R.string.yesterday,
			R.string.today, R.string.tomorrow };
	private String mMediaId;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mMediaId = getArguments().getString("mediaId");
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		// Uses the child fragment manager because the pages are fragments nested inside this one.
		FragmentPagerAdapter adapter = new MenuAdapter(getChildFragmentManager());
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Opens on position 1, the page built with DateUtil.getDate(0).
		pager.setCurrentItem(1);
		return view;
	}

	class MenuAdapter extends FragmentPagerAdapter {

		public MenuAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = MenuListFragment.newInstance(mMediaId,
						DateUtil.getDate(-1));
				break;

			case 1:
				fragment = MenuListFragment.newInstance(mMediaId,
						DateUtil.getDate(0));
				break;
			case 2:
				fragment = MenuListFragment.newInstance(mMediaId,
						DateUtil.getDate(1));
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return DATE.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getString(DATE[position]);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
