/*
 * Shows the alert page for a booked programme with a fixed title, and closes it from either the
 * back icon or the OK button.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.activity.NoTitleActivity;

/**
 * 预约节目的闹铃页（AlarmReceiver 在节目开始时打开）：提示预约的节目开始了，按钮关闭。
 */
public class AlarmalertActivity extends NoTitleActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmalert);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.alarm_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_alarm_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler, so any click just closes the page.
		finish();
	}
}
