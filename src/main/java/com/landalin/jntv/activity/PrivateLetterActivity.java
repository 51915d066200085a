/*
 * Hosts the private-letter screen as two tabs, received letters and sent letters, built by
 * TabsActivity.setUpTabs with this screen's own layout.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.view.View;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.AppUtils;

/**
 * 私信：私信我、我私信两页。
 */
public class PrivateLetterActivity extends TabsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpTabs(R.layout.activity_private_letter2, R.string.private_msg, new String[] { "私信我", "我私信" },
				new RsvPrivateLetterFragment(), new SentPrivateLetterFragment());
		// INVISIBLE hides tv_broadcast but keeps its space in the layout, unlike GONE.
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
	}
}
