/*
 * Shows a titled screen whose body is a MultiCategoryListFragment placed into the fl_huati
 * container. The back button finishes the screen through onBackPressed.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.fragment.MultiCategoryListFragment;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

public class Find_TopicActivity extends NoTitleFragmentActivity implements
		View.OnClickListener {
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_topic);
		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("话题");
        // replace puts a new fragment into the container each time onCreate runs, including after
        // the activity is recreated.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_huati, new MultiCategoryListFragment());
        ft.commit();
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view registers this listener, so any click here means go back.
		onBackPressed();
	}
}
