package com.landalin.jntv.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.activity.NoTitleActivity;

/**
 * 腾讯微博授权页（TencentWeiboShareActivity 以 startActivityForResult 打开）。授权成功时应把
 * "ACCESS_TOKEN" 和 "NICK" 存到 Util.getSharePersistent 读取之处并返回 RESULT_OK；这里的腾讯微博
 * SDK 是不能登录的替身，没有授权页可开，所以授权总是以取消结束，返回 RESULT_CANCELED。
 */
public class TencentWeiboAuthorizeActivity extends NoTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		// No layout is ever set, so the caller gets the result at once without this screen being
		// shown.
		finish();
	}
}
