/*
 * Shows the guide_pages strings as coloured full-screen text pages in a ViewPager, with the start
 * button shown only on the last page. Tapping it clears the first-launch flag in the package-named
 * preferences, opens MainActivity and closes the guide.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.activity.FullScreenActivity;

/**
 * 首次启动的引导页：几页介绍，最后一页的按钮记下"已不是首次启动"并进入主页。
 */
public class GuideActivity extends FullScreenActivity implements View.OnClickListener {
	/** 与 WelcomeActivity 的 KEY_IS_FIRST_LOGIN 相同 */
	private static final String KEY_IS_FIRST_LOGIN = "is_first_login_lol";
	/**
	 * Backgrounds cycle by page position, e.g. position 4 uses color index 4 % 3 = 1.
	 */
	private static final int[] PAGE_COLORS = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047 };

	private String[] mPages;
	private View mStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mPages = getResources().getStringArray(R.array.guide_pages);
		mStart = findViewById(R.id.btn_guide_start);
		mStart.setOnClickListener(this);

		ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
		pager.setAdapter(new GuideAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// onPageSelected is not called for the initial page, so the button's starting
				// visibility comes from the layout.
				mStart.setVisibility(position == mPages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// commit writes synchronously before MainActivity is started, so the flag is stored even
		// if the process ends right after.
		getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(KEY_IS_FIRST_LOGIN, false).commit();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is itself the key object returned by instantiateItem, so an identity
			// check matches them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(GuideActivity.this);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(22);
			page.setTextColor(Color.WHITE);
			page.setBackgroundColor(PAGE_COLORS[position % PAGE_COLORS.length]);
			page.setText(mPages[position]);
			// The adapter must add the view to the container itself; destroyItem removes the same
			// view.
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
