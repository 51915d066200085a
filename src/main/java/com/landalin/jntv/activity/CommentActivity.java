/*
 * Opens sent- and received-comment tabs in the shared two-tab layout and hides its tv_broadcast
 * title view.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.view.View;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.AppUtils;

/**
 * 评论：我评论的、评论我的两页。
 */
public class CommentActivity extends TabsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab titles and fragments are paired by order: the first title goes with
		// SentCommentFragment.
		setUpTabs(R.layout.activity_private_letter2, R.string.comment, new String[] { "我评论的", "评论我的" },
				new SentCommentFragment(), new RsvCommentFragment());
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
	}
}
