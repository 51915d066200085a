/*
 * Passes the intent's userId and mode 0 to FansBaseActivity before the base onCreate runs.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;

public class FocusActivity extends FansBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both setters are called before super.onCreate so the values are already set when the
		// base class's onCreate executes.
		setUserId(getIntent().getStringExtra("userId"));
        setMode(0);
		super.onCreate(savedInstanceState);
	}

}
