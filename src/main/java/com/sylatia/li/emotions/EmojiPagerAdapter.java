/*
 * Splits the emoji set into pages for a ViewPager, and each page is a seven-column grid built from
 * one slice of the sorted file list held by the shared EmojiUtils instance. EmojisAdapter shows
 * the slice and appends a backspace cell to it. The grid's item clicks go to the listener set
 * through setOnEmotionClickListener. That listener receives the clicked file name, or
 * EmojiUtils.BACKSPACE for the last cell.
 */
package com.sylatia.li.emotions;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

	private static final int EMOJIS_PER_LINE = 7;
	/**
	 * Twenty emojis plus the backspace cell make 21 cells, which fill exactly three rows of
	 * EMOJIS_PER_LINE.
	 */
	private static final int EMOJIS_PER_PAGE = 20;

	private Context mContext;
	private EmojiUtils mEmojiUtils;
	private OnEmojiClickListener mOnEmotionClickListener;

	public EmojiPagerAdapter(Context context) {

		mContext = context;
		mEmojiUtils = EmojiUtils.getInstance(context);
	}

	public void setOnEmotionClickListener(OnEmojiClickListener l) {

		mOnEmotionClickListener = l;
	}

	@Override
	public int getCount() {

		// Rounds up so a partial last page still counts, for example 45 emojis give 45 / 20 = 2
		// full pages plus a remainder of 5, so 3 pages.
		int pageCount = mEmojiUtils.getCount() / EMOJIS_PER_PAGE;
		if (mEmojiUtils.getCount() % EMOJIS_PER_PAGE > 0)
			pageCount++;

		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {

		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Page 2 starts at index 40; with 45 emojis it gets the 5 files 40 to 44.
		String[] emojis = getArrayItems(mEmojiUtils.getEmojiNameList(),
				position * EMOJIS_PER_PAGE, EMOJIS_PER_PAGE);
		final EmojisAdapter adapter = new EmojisAdapter(mContext, emojis);
		NoScrollGridView gridView = new NoScrollGridView(mContext);
		gridView.setNumColumns(EMOJIS_PER_LINE);
		gridView.setAdapter(adapter);
		gridView.setHorizontalSpacing(4);
		gridView.setVerticalSpacing(8);
		gridView.setPadding(4, 0, 4, 0);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setCacheColorHint(0);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checked on each click rather than when the page is built, so a listener set
				// after the pages exist still receives clicks.
				if (mOnEmotionClickListener != null) {
					mOnEmotionClickListener.onEmotionClick(adapter
							.getItem(position));
				}
			}
		});
		ViewGroup.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.addView(gridView, layoutParams);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);
	}

	/**
	 * Copies up to count entries from start onward, clamped to the list end, and returns null when
	 * the list is null or start is at or past its size.
	 */
	private String[] getArrayItems(List<String> data, int start, int count) {

		String[] ret = null;
		if (data != null && data.size() > start) {
			int end = start + count >= data.size() ? data.size() : start
					+ count;
			ret = new String[end - start];
			for (int i = start; i < end; i++)
				ret[i - start] = data.get(i);
		}
		return ret;
	}
}
