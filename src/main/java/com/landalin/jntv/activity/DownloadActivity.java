/*
 * Opens the download queue and finished-download tabs in activity_download, without hiding
 * tv_broadcast.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;

import com.landalin.dingdongfm.R;

/**
 * 下载：下载中的队列与已下载的声音两页。标题栏右侧的 tv_broadcast 是 DownloadedListFragment
 * 的“清空”按钮（删除所有下载完成的文件）。
 */
public class DownloadActivity extends TabsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpTabs(R.layout.activity_download, R.string.download, new String[] { "下载中", "已下载" },
				new DownloadingListFragment(), new DownloadedListFragment());
	}
}
