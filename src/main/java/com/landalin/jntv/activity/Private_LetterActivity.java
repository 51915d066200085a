/*
 * Shows two tabs of private letters in the activity_praise layout, with the two title views acting
 * as tab buttons. Each tab selection resets both title colors, highlights the chosen one and
 * replaces the content3 container with a new Private_LetterFragment for that index. The screen
 * opens on tab 0.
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

@SuppressWarnings("deprecation")
public class Private_LetterActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mTitle2, mTitle3;
	private Private_LetterFragment mFragment;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_praise);
		mTitle2 = (TextView) findViewById(R.id.tv_num2_title);
		mTitle2.setText("私信我");
		mTitle3 = (TextView) findViewById(R.id.tv_num3_title);
		mTitle2.setOnClickListener(this);
	    mTitle3.setText("我私信");
		mTitle3.setOnClickListener(this);
		findViewById(R.id.iv_back2).setOnClickListener(this);
		// INVISIBLE hides the broadcast view but keeps its space in the layout.
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		mFragmentManager = getSupportFragmentManager();
		setTabSelection(0);
	}
	/**
	 * Every call, even for the tab already shown, builds a fresh fragment; an index other than 0
	 * or 1 only clears the colors and commits an empty transaction.
	 */
	private void setTabSelection(int index) {

		clearSelection();
		// 开启一个Fragment事务
		mTransaction = mFragmentManager.beginTransaction();
		switch (index) {
		case 0:
			mTitle2.setTextColor(getResources().getColor( R.color.tab_text_select_color2));
			mFragment = Private_LetterFragment.newInstance(0);
			mTransaction.replace(R.id.content3, mFragment);
			mTransaction.show(mFragment);
			break;
		case 1:
			mTitle3.setTextColor(getResources().getColor( R.color.tab_text_select_color2));
			mFragment = Private_LetterFragment.newInstance(1);
			mTransaction.replace(R.id.content3, mFragment);
			mTransaction.show(mFragment);
			break;
		default:
			break;
		}
		mTransaction.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back2:
			onBackPressed();
			break;
		case R.id.tv_num2_title:
			setTabSelection(0);
			break;
		case R.id.tv_num3_title:
			setTabSelection(1);
			break;
		default:
			break;
		}
	}
	/**
	 * Puts both titles back to the unselected color before setTabSelection highlights one.
	 */
	private void clearSelection() {
		mTitle2.setTextColor(getResources().getColor( R.color.tab_text_color2));
		mTitle3.setTextColor(getResources().getColor( R.color.tab_text_color2));
		
	}

}
