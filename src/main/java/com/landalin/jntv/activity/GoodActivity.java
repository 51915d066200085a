/*
 * Shows two swipeable pages under a tab indicator, each titled by one entry of CONTENT. The back
 * icon leaves via onBackPressed and the broadcast label is hidden.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;

public class GoodActivity extends FragmentActivity implements View.OnClickListener {


	private static final int[] CONTENT = new int[] { R.string.sent_good, R.string.rsv_good};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The indicator style theme is set before setContentView so the inflated layout picks it
		// up.
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.activity_private_letter2);
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.good);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gets SentGoodFragment and any other position RsvGoodFragment; the pager
			// adapter calls this only when a page has no existing fragment.
			return position == 0 ? new SentGoodFragment() : new RsvGoodFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles and count both come from CONTENT, so page order must match the order getItem
			// uses.
			return getResources().getString(CONTENT[position]);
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
