package com.landalin.jntv.view;

import android.text.style.URLSpan;

/**
 * 文字中的链接，如 "innerUser://<用户ID>"：点击时以 ACTION_VIEW 打开该地址，由 AnchorActivity 接收。
 */
public class MyUrlSpan extends URLSpan {

	/**
	 * Adds nothing to URLSpan, so a click follows URLSpan's own ACTION_VIEW handling.
	 */
	public MyUrlSpan(String url) {
		super(url);
	}
}
