/*
 * Hosts a ViewPager of emoji grids fed by EmojiPagerAdapter and sizes it to its tallest page. The
 * anonymous ViewPager measures twice: once normally so its pages exist, then at a fixed height.
 * Click listeners are handed straight to the adapter.
 */
package com.sylatia.li.emotions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 表情面板：可左右翻页的表情网格（EmojiPagerAdapter），高度随表情页的内容。
 */
public class EmojisPanel extends FrameLayout {

	private final ViewPager mPager;
	private final EmojiPagerAdapter mAdapter;

	public EmojisPanel(Context context) {
		super(context);
		mAdapter = new EmojiPagerAdapter(context);
		mPager = new ViewPager(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// ViewPager 本身不支持 wrap_content：先让它建好页面，再取最高一页的高度
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int height = 0;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// An UNSPECIFIED height lets each page report its natural height, so pages of
					// 180 and 240 px give 240.
					child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					height = Math.max(height, child.getMeasuredHeight());
				}
				// The second measure fixes the pager at that height. With no children the height
				// stays 0.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		};
		mPager.setAdapter(mAdapter);
		// WRAP_CONTENT lets the panel follow the pager's own measured height.
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnEmotionClickListener(OnEmojiClickListener l) {
		mAdapter.setOnEmotionClickListener(l);
	}

	public void resetToFirstPage() {
		mPager.setCurrentItem(0);
	}
}
