/*
 * Hosts two title tabs above a single content area, and each tap on a title rebuilds the area with
 * a fresh Give_MeFragment for that tab index. Tab 0 is selected on creation; every selection first
 * resets both titles to the normal color, then highlights the chosen one.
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

public class Give_MeActivity extends FragmentActivity implements View.OnClickListener{

	private TextView mTitle2,mTitle3;
	private FragmentManager mFragmentManager;
	private Give_MeFragment mGive_MeFragment;
	private FragmentTransaction mTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_praise);
		mTitle2 = (TextView)findViewById(R.id.tv_num2_title);
		mTitle2.setText("@我的");
		mTitle3 = (TextView)findViewById(R.id.tv_num3_title);
		mTitle2.setOnClickListener(this);
		mTitle3.setText("我@的");
		mTitle3.setOnClickListener(this);

		findViewById(R.id.iv_back2).setOnClickListener(this);
		mFragmentManager = getSupportFragmentManager();
		setTabSelection(0);
	}

	/**
	 *
	 * @param index 0 为 @我的   1 为 我@的
	 */
	@SuppressWarnings("deprecation")
	private void setTabSelection(int index) {
		// Resetting both colors first keeps only the chosen title highlighted.
		clearSelection();
		mTransaction = mFragmentManager.beginTransaction();
		// An index other than 0 or 1 leaves both titles unhighlighted and commits an empty
		// transaction.
		switch (index) {
			case 0:
				mTitle2.setTextColor(getResources().getColor(R.color.tab_text_select_color2));
				mGive_MeFragment = Give_MeFragment.newInstance(0);
				// replace drops whatever fragment was in content3, so switching tabs never stacks
				// fragments and the old list state is not kept.
				mTransaction.replace(R.id.content3, mGive_MeFragment);
				mTransaction.show(mGive_MeFragment);
				break;
			case 1:
				mTitle3.setTextColor(getResources().getColor(R.color.tab_text_select_color2));
				mGive_MeFragment = Give_MeFragment.newInstance(1);
				mTransaction.replace(R.id.content3, mGive_MeFragment);
				mTransaction.show(mGive_MeFragment);
				break;
		}
		mTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back2:
				onBackPressed();
				break;

			case R.id.tv_num2_title:
				setTabSelection(0);
				break;

			case R.id.tv_num3_title:
				setTabSelection(1);
				break;
		}
	}

	private void clearSelection(){
		mTitle2.setTextColor(getResources().getColor(R.color.tab_text_color2));
		mTitle3.setTextColor(getResources().getColor(R.color.tab_text_color2));
	}
}
