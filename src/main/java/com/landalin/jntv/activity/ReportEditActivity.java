/*
 * Lets the user type supplementary report text and hands it back to the caller. A non-empty entry
 * is returned under REPORT_CONTENT with RESULT_OK and the screen closes. An empty entry only shows
 * a toast. Back leaves without setting RESULT_OK, which ReportActivity treats as a cancel.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.activity.NoTitleActivity;

public class ReportEditActivity extends NoTitleActivity implements
		View.OnClickListener {

	private EditText mEditText;

	/**
	 * Key shared with ReportActivity, which reads the literal "report_content".
	 */
	public static final String REPORT_CONTENT = "report_content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report_edit);
		mEditText = (EditText) findViewById(R.id.et_report);

		((TextView) this.findViewById(R.id.tv_num1_title)).setText("补充说明");

		this.findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.btn_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.btn_button:
			// The text is not trimmed, so input of only spaces passes this check.
			if (TextUtils.isEmpty(mEditText.getText().toString())) {
				Toast.makeText(this, "请输入投诉原因!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra(REPORT_CONTENT, mEditText.getText().toString());
				this.setResult(RESULT_OK, intent);
				this.finish();
			}
			break;
		default:
			break;
		}
	}
}
