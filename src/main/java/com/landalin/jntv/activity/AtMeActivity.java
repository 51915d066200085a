/*
 * Opens two mention tabs in the shared two-tab layout and hides that layout's tv_broadcast title
 * view.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.view.View;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.AppUtils;

/**
 * @我：@我的、我@的两页。
 */
public class AtMeActivity extends TabsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab titles and fragments are paired by order: the first title goes with
		// AtMeFragment.
		setUpTabs(R.layout.activity_private_letter2, R.string.at_me, new String[] { "@我的", "我@的" },
				new AtMeFragment(), new AtOtherFragment());
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
	}
}
