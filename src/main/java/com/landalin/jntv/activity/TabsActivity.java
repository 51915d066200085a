/*
 * Base class for screens made of swipeable tabs. A subclass calls setUpTabs from onCreate after
 * super.onCreate. setUpTabs inflates the layout, fills a CommonPagerAdapter with the titles and
 * pages, binds the TabPageIndicator to the ViewPager, and sets the title bar. The layout must
 * contain pager, indicator, tv_num1_title and iv_back.
 */
package com.landalin.jntv.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Arrays;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

/**
 * 标签页宿主（同 GoodActivity）：标题栏、ViewPager 和 TabPageIndicator，每个标题一页。
 */
abstract class TabsActivity extends NoTitleFragmentActivity implements View.OnClickListener {

	protected void setUpTabs(int layout, int title, String[] titles, Fragment... pages) {
		// The theme is applied before setContentView so that the inflated indicator picks up its
		// tab styles.
		setTheme(R.style.StyledIndicators);
		setContentView(layout);
		CommonPagerAdapter adapter = new CommonPagerAdapter(getSupportFragmentManager());
		// titles[i] labels pages[i]. There must be at least as many titles as pages.
		adapter.setData(Arrays.asList(titles), Arrays.asList(pages));
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
		((TextView) findViewById(R.id.tv_num1_title)).setText(title);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener.
		onBackPressed();
	}
}
