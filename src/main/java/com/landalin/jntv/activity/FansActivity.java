/*
 * Shows the fans list for the intent's "userId", setting id and mode before the base onCreate
 * reads them.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;

public class FansActivity extends FansBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setUserId(getIntent().getStringExtra("userId"));
		setMode(MODE_MY_FANS);
		super.onCreate(savedInstanceState);
    }

}
