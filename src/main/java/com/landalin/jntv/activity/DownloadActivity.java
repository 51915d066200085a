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

/**
 * 下载：下载中的队列与已下载的声音两页。标题栏右侧的 tv_broadcast 是 DownloadedListFragment
 * 的“清空”按钮（删除所有下载完成的文件）。
 */
public class DownloadActivity extends NoTitleFragmentActivity implements View.OnClickListener {

	private static final String[] CONTENT = new String[] { "下载中", "已下载" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.activity_download);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.download);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private class TabAdapter extends FragmentPagerAdapter {
		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new DownloadingListFragment() : new DownloadedListFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
		}
	}

}
