/*
 * Shows the password-change screen with its header title set; the back arrow returns to the
 * previous screen, and the reset button shows a short "reset password" toast without reading or
 * sending any password data.
 */
package com.landalin.jntv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;

public class ResetPasswordActivity extends Activity implements android.view.View.OnClickListener {
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_reset_password);
		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("修改密码");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_reset_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_reset_password:
			Toast.makeText(getApplicationContext(), "reset password", Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
