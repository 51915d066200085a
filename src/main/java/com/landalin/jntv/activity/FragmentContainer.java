/*
 * Hosts one JoinedActivityFragment under a title bar. The title text and the target userId both
 * come from the launching intent's extras. The userId is handed to the fragment before it is
 * committed into fl_fragment.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.AppUtils;

public class FragmentContainer extends FragmentActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contain_fragment);
		findViewById(R.id.iv_back).setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		String userId = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.tv_num1_title)).setText(title);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast),
				View.INVISIBLE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		JoinedActivityFragment fragment = new JoinedActivityFragment();
		// The user id is set on the fragment before the transaction is committed, so the fragment
		// already holds it when it is attached.
		fragment.setTargetUserId(userId);
		transaction.replace(R.id.fl_fragment, fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

}
