/*
 * Shows the detail page of a channel or a program: its icon, an intro text, and a play-status
 * indicator. Intent extras pick the title wording, the image and the intro. The indicator is bound
 * to the audio service agency in onResume and unbound in onPause.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.activity.NoTitleActivity;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 频道及节目详情页
 */
public class ChannelDetailActivity extends NoTitleActivity implements View.OnClickListener {

	/**
	 * INTRO_MSG and ICON_URL differ only in letter case. Extra keys are case-sensitive, so they
	 * name two separate extras.
	 */
	public static final String INTRO_MSG = "iconUrl";
	public static final String TITLE_NAME = "title";
	public static final String ICON_URL = "iconurl";
	private AudioServiceViewAgency mAgency;

	/** 频道 */
	public static final String NAME_CHANNEL = "0";
	/** 节目 */
	public static final String NAME_PROGRAM = "1";

	private ImageView mPlayStatus;

	/**
	 * Holds the NAME_CHANNEL or NAME_PROGRAM marker, not display text.
	 */
	private String titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAgency = new AudioServiceViewAgency();

		setContentView(R.layout.activity_channel_detail);

		titleName = getIntent().getStringExtra(TITLE_NAME);
		String iconUrl = getIntent().getStringExtra(ICON_URL);
		String introMsg = getIntent().getStringExtra(INTRO_MSG);

		// 设置返回键
		findViewById(R.id.iv_back).setOnClickListener(this);
		// 如果名称非空
		if (!TextUtils.isEmpty(titleName)) {
			TextView title = (TextView) findViewById(R.id.tv_num1_title);
			// Only "0" gets the channel wording; "1" or any other non-empty value gets the program
			// wording.
			title.setText(titleName.equals(NAME_CHANNEL) ? "频道详情" : "节目详情");
			TextView label = (TextView) findViewById(R.id.tv_intro_name);
			label.setText(titleName.equals(NAME_CHANNEL) ? "频道介绍" : "节目介绍");
		}

		// 设置图片
		ImageView icon = (ImageView) findViewById(R.id.iv_icon);
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(iconUrl), icon, DisplayOptions.imageOpts());

		// 介绍信息和空页面
		TextView simpleIntro = (TextView) findViewById(R.id.tv_simple_intro);
		// A null or empty intro, or the literal "{}", counts as no intro: the intro view is hidden
		// and the empty message is shown. Otherwise the empty layout is hidden instead.
		if (TextUtils.isEmpty(introMsg) || introMsg.equals("{}")) {
			simpleIntro.setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.empty_message)).setText("暂时没有相关信息!");
		} else {
			LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
			emptyLayout.setVisibility(View.INVISIBLE);
			simpleIntro.setText(introMsg);
		}

		// 播放状态
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Binds on each resume and unbinds on each pause, so the indicator is attached only while
		// the page is in the foreground.
		mAgency.bind(mPlayStatus);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		mAgency.unbind();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
			case R.id.iv_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}
}
