/*
 * Shows two local HTML documents in one WebView, switched by two tabs whose own tab content is an
 * empty placeholder view. Selecting a tab loads the matching asset file into the WebView, and the
 * back icon calls onBackPressed.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TabHost;

import com.landalin.dingdongfm.R;

public class CopyRightActivity extends Activity implements TabHost.OnTabChangeListener, View.OnClickListener
{
	private TabHost mTabHost;
	private WebView jianjie;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_instroduction);
		jianjie = (WebView) findViewById(R.id.jianjie);
		jianjie.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		jianjie.getSettings().setJavaScriptEnabled(true);
		jianjie.getSettings().setDomStorageEnabled(true);
		jianjie.getSettings().setAllowFileAccess(true);
		jianjie.getSettings().setBuiltInZoomControls(true);
		jianjie.setWebChromeClient(new WebChromeClient());
		// LOAD_NO_CACHE reads each page from its source rather than from the WebView cache.
		jianjie.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		jianjie.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		// Registered before the tabs are added, so the first addTab, which selects tab 0, already
		// calls onTabChanged and loads the first document; the later setCurrentTabByTag names the
		// same tab and changes nothing.
		mTabHost.setOnTabChangedListener(this);

		mTabHost.addTab(mTabHost.newTabSpec(TAG_JIANJIE).setIndicator("使用协议").setContent(mEmptyFactory));
		mTabHost.addTab(mTabHost.newTabSpec(TAG_GONGNENG).setIndicator("版权声明").setContent(mEmptyFactory));

		mTabHost.setCurrentTabByTag(TAG_JIANJIE);

		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private static final String TAG_JIANJIE = "jianjie";
	private static final String TAG_GONGNENG = "gongneng";

	@Override
	public void onTabChanged(String tabId)
	{
		if (tabId.equals(TAG_JIANJIE)) {
			jianjie.loadUrl("file:///android_asset/shiyongxieyi.html");
		} else if (tabId.equals(TAG_GONGNENG)) {
			jianjie.loadUrl("file:///android_asset/banquanshengming.html");
		}
	}

	/**
	 * Each tab gets an empty view; the visible text comes from the shared WebView loaded in
	 * onTabChanged.
	 */
	private TabHost.TabContentFactory mEmptyFactory = new TabHost.TabContentFactory()
	{

		@Override
		public View createTabContent(String tag)
		{
			return new View(CopyRightActivity.this);
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
