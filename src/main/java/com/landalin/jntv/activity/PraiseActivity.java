/*
 * Hosts a two-tab praise screen whose title views switch one container between
 * PraiseFragment.newInstance(0) and newInstance(1). Each tab tap resets both title colours,
 * highlights the chosen one, and replaces the container's content with a newly created fragment in
 * one committed transaction. The screen opens on tab 0.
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

public class PraiseActivity extends FragmentActivity implements View.OnClickListener {
	
	private FragmentManager mFragmentManager;
	private PraiseFragment mPraiseFragment;
	/**
	 * Reassigned on every setTabSelection call; each call begins one transaction and commits it at
	 * the end.
	 */
	private FragmentTransaction mTransaction;

	private TextView mTitle2;
	private TextView mTitle3;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_praise);
		
		mTitle2 = (TextView) findViewById(R.id.tv_num2_title);
		mTitle2.setText("我赞的");
		mTitle3 = (TextView) findViewById(R.id.tv_num3_title);
		mTitle2.setOnClickListener(this);
		mTitle3.setText("赞我的");
		mTitle3.setOnClickListener(this);
		
		findViewById(R.id.iv_back2).setOnClickListener(this);
		
		mFragmentManager = getSupportFragmentManager();
		
		setTabSelection(0);
	}
	
	/**
	 * 设置标题按钮的选中
	 * 
	 * @param index
	 */
	@SuppressWarnings("deprecation")
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		mTransaction = mFragmentManager.beginTransaction();
		// An index other than 0 or 1 commits an empty transaction and leaves both titles
		// unhighlighted.
		switch (index) {
		case 0:
			// 选中"我赞的"时，改变文字颜色
			mTitle2.setTextColor(getResources().getColor(
					R.color.tab_text_select_color2));
			
			// A new fragment is created on every tap, even on the tab already selected, so earlier
			// fragment state is not kept.
			mPraiseFragment = PraiseFragment.newInstance(0);// 我赞的
			mTransaction.replace(R.id.content3, mPraiseFragment);
			mTransaction.show(mPraiseFragment);
			break;
		case 1:
			mTitle3.setTextColor(getResources().getColor(
					R.color.tab_text_select_color2));
			
			mPraiseFragment = PraiseFragment.newInstance(1);// 赞我的
			mTransaction.replace(R.id.content3, mPraiseFragment);
			mTransaction.show(mPraiseFragment);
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
		}
		
		
	}

	
	/**
	 * 清楚掉所有的选中状态
	 */
	private void clearSelection() {
		// Both titles are reset to the unselected colour before setTabSelection highlights one.
		mTitle2.setTextColor(getResources().getColor(R.color.tab_text_color2));
		mTitle3.setTextColor(getResources().getColor(R.color.tab_text_color2));
	}
}
