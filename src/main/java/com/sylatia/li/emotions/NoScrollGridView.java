package com.sylatia.li.emotions;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The emoji pages' name for com.landalin.jntv.view.NoScrollGridView (EmojiPagerAdapter uses it unimported).
 */
public class NoScrollGridView extends com.landalin.jntv.view.NoScrollGridView {

	/**
	 * Only forwards the constructors; measuring comes from the parent's show-all-rows behavior.
	 */
	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
