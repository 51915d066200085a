/*
 * Shows two local HTML pages in one WebView, switched by a two-tab TabHost whose tab contents are
 * empty placeholder views. Choosing a tab loads the matching asset file into the shared WebView,
 * and the back icon calls onBackPressed.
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

public class InstroductionActivty extends Activity implements TabHost.OnTabChangeListener, View.OnClickListener{

	private static final String TAG_JIANJIE = "jianjie";
	private static final String TAG_GONGNENG = "gongneng";
	private WebView jianjie;
	private TabHost mTabHost;

	/**
	 * Tabs need content, but the page is shown in the shared WebView, so each tab gets a blank
	 * view.
	 */
	private TabHost.TabContentFactory mEmptyFactory = new TabHost.TabContentFactory(){
		@Override
		public View createTabContent(String tag) {
			return new View(InstroductionActivty.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_instroduction);

		jianjie = (WebView)findViewById(R.id.jianjie);
		jianjie.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		jianjie.getSettings().setJavaScriptEnabled(true);
		jianjie.getSettings().setDomStorageEnabled(true);
		jianjie.getSettings().setAllowFileAccess(true);
		jianjie.getSettings().setBuiltInZoomControls(true);

		jianjie.setWebChromeClient(new WebChromeClient());
		jianjie.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存：
		jianjie.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mTabHost = (TabHost)findViewById(R.id.tabhost);
		mTabHost.setup();
		// The listener is registered before the tabs are added so it is already in place when the
		// first tab becomes current and its page loads.
		mTabHost.setOnTabChangedListener(this);
		mTabHost.addTab(mTabHost.newTabSpec(TAG_JIANJIE).setIndicator("简介").setContent(mEmptyFactory));
		mTabHost.addTab(mTabHost.newTabSpec(TAG_GONGNENG).setIndicator("功能").setContent(mEmptyFactory));
		mTabHost.setCurrentTabByTag(TAG_JIANJIE);

		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tags compared here are the ones given to newTabSpec; any other tag loads nothing.
		if (tabId.equals(TAG_JIANJIE)){
			jianjie.loadUrl("file:///android_asset/jianjie.html");
		}else if (tabId.equals(TAG_GONGNENG)){
			jianjie.loadUrl("file:///android_asset/gongneng.html");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				onBackPressed();
				break;
		}
	}
}
