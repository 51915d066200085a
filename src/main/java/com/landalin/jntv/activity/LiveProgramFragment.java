/*
 * Builds the radio screen: a tab strip over a ViewPager with four pages, plus an icon that shows
 * the playing state. The inflater is cloned with the StyledIndicators theme, so the whole layout,
 * the TabPageIndicator included, is inflated under that theme. LiveProgramAdapter supplies the
 * pages through the child fragment manager. The icon is bound to an AudioServiceViewAgency only
 * between onResume and onPause.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @title LiveProgramFragment
 * @description 电台界面
 * 
 */
public class LiveProgramFragment extends Fragment {
	/**
	 * Tab titles in page order; their order must match the fragments built in LiveProgramAdapter,
	 * and their length sets getCount.
	 */
	private static final int[] CONTENT = new int[] { R.string.local_radio,
			R.string.my_subscribe, R.string.brocast_radio,
			R.string.school_radio };
	private FragmentPagerAdapter mAdapter;
	private AudioServiceViewAgency mAgency;
	private ImageView mLivePlayingState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A new agency is made each time the view is created; onResume binds whichever agency is
		// current.
		mAgency = new AudioServiceViewAgency();
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.StyledIndicators);

		LayoutInflater localInflater = inflater
				.cloneInContext(contextThemeWrapper);

		View view = localInflater.inflate(R.layout.fragment_liveprogram,
				container, false);
		((TextView)view.findViewById(R.id.tv_live_title)).setText(R.string.broadcast);
		AppUtils.setViewVisibility(view.findViewById(R.id.btn_live_release),
				View.INVISIBLE);
		mLivePlayingState = (ImageView) view
				.findViewById(R.id.iv_live_playing);



		// The child manager is used because the pages are fragments nested in this fragment.
		mAdapter = new LiveProgramAdapter(this.getChildFragmentManager());
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(mAdapter);
		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAgency.bind(mLivePlayingState);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the bind in onResume, so the icon is only driven while the fragment is
		// visible.
		mAgency.unbind();
	}

	/**
	 * 
	 * @title LiveProgramAdapter
	 * @description pager适配器，产生直播节目的从属视图
	 * 
	 */
	private class LiveProgramAdapter extends FragmentPagerAdapter {
		/**
		 * Built once in the constructor; getItem returns these same instances instead of making
		 * new ones.
		 */
		private List<Fragment> mFragments = new ArrayList<Fragment>();
		
		public LiveProgramAdapter(FragmentManager fm) {
			super(fm);
			// Pages 0, 2 and 3 are RadioFragments with mediaId "0", "1" and "2"; the subscription
			// page at index 1 uses no id.
			mFragments.add(newRadio(0));
			mFragments.add(new MySubFragment());
			mFragments.add(newRadio(1));
			mFragments.add(newRadio(2));
		}
		
		private RadioFragment newRadio(int type) {
			RadioFragment ra = new RadioFragment();
			Bundle b = new Bundle();
			b.putString("mediaId", String.valueOf(type));
			ra.setArguments(b);
			return ra;
		}

		@Override
		public Fragment getItem(int position) {
			// Safe for every position the pager asks for because CONTENT and mFragments both have
			// four entries.
			return mFragments.get(position);	
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getString(CONTENT[position]);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
