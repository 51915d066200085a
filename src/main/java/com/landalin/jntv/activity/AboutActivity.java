package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

public class AboutActivity extends Activity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
 		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_num1_title)).setText("关于叮咚");
		findViewById(R.id.copyright).setOnClickListener(this);
		findViewById(R.id.instroduction).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		TextView version = (TextView) findViewById(R.id.version);
		version.setText("Version: " + getVersionName());
	}
	
	/**
	 * 获取版本号名称
	 */
	private String getVersionName() {
		// Kept as the result when the package lookup throws, so the label then shows the "Version:
		// " prefix with nothing after it.
		String versionName = "";

		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			// Flags 0 requests only the basic PackageInfo, which already includes versionName.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.copyright:
			intent = new Intent(this, CopyRightActivity.class);
			startActivity(intent);
			break;
		case R.id.instroduction:
			intent = new Intent(this, InstroductionActivty.class);
			startActivity(intent);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;

		}
	}

}
