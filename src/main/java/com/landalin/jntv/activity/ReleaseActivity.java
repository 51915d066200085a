/*
 * Lets the user choose between recording a new voice clip and picking an existing one. Each choice
 * opens VoiceRecordActivity or VoicePickActivity and then finishes this activity, so the chooser
 * leaves the back stack. When it is started with FORWARD_PAGE set to FROM_NEW_VOICE, both buttons
 * get alternate images; otherwise the images from the layout stay.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

public class ReleaseActivity extends NoTitleActivity implements View.OnClickListener {

	/**
	 * Intent extra key that callers set to choose the icon set; FROM_NEW_VOICE is the only value
	 * checked.
	 */
	public static final String FORWARD_PAGE = "from";
	public static final String FROM_NEW_VOICE = "new_voice";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		
		ImageView icon1 = (ImageView) findViewById(R.id.btn_release_by_record);
		ImageView icon2 = (ImageView) findViewById(R.id.btn_release_by_select);
		if (FROM_NEW_VOICE.equals(getIntent().getStringExtra(FORWARD_PAGE))) {
			icon1.setImageResource(R.drawable.record_audio);
			icon2.setImageResource(R.drawable.selector_audio);
		}
		TextView tv = (TextView) findViewById(R.id.tv_num1_title);
		tv.setText("新建声音");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_release_by_record).setOnClickListener(this);
		findViewById(R.id.btn_release_by_select).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
			
		case R.id.btn_release_by_record:
			startActivity(new Intent(this, VoiceRecordActivity.class));
			// Finishing here means back from the next screen goes past this chooser rather than
			// returning to it.
			finish();
			break;
			
		case R.id.btn_release_by_select:
			startActivity(new Intent(this, VoicePickActivity.class));
			finish();
			break;
			
		default:
			break;
		}
	}
}
