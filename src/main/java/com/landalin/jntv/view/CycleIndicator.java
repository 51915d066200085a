/*
 * Draws a row of page dots for a ViewPager and highlights the selected one. setViewPager installs
 * a page-change listener that stores the position and redraws. getPageCount asks the adapter for
 * its size, using CircledImageAdapter's real count for that adapter, and both onMeasure and onDraw
 * size the row from it. With no pager or adapter the count is 0 and nothing is drawn.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.landalin.jntv.adapter.CircledImageAdapter;

/**
 * ViewPager 的圆点指示器：每页一个点，当前页为白色实心点。循环的 CircledImageAdapter 按其真实页数画点。
 */
public class CycleIndicator extends View {

	private static final int COLOR_SELECTED = 0xFFFFFFFF;
	private static final int COLOR_NORMAL = 0x80FFFFFF;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;
	private ViewPager mViewPager;
	private int mCurrent;

	public CycleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Radius 3 dp and gap 8 dp are converted to pixels, so at density 2 they are 6 px and 16
		// px.
		mRadius = 3 * density;
		mSpacing = 8 * density;
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		// setOnPageChangeListener holds a single listener, so this replaces any listener already
		// set on the pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrent = position;
				invalidate();
			}
		});
		// The current page is read at once so the right dot is lit before any page change.
		// requestLayout re-measures for the new page count.
		mCurrent = pager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null) {
			return 0;
		}
		if (adapter instanceof CircledImageAdapter) {
			return ((CircledImageAdapter) adapter).getRealCount();
		}
		return adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The width is count dots plus count-1 gaps: 5 pages at density 2 give 5*12 + 4*16 = 124
		// px plus padding. max keeps 0 pages from producing a negative gap.
		int width = (int) (count * 2 * mRadius + Math.max(0, count - 1) * mSpacing) + getPaddingLeft()
				+ getPaddingRight();
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		if (count <= 0) {
			return;
		}
		float total = count * 2 * mRadius + (count - 1) * mSpacing;
		// Centers the row horizontally. x starts at the first dot's center, one radius in from the
		// row's left edge.
		float x = (getWidth() - total) / 2f + mRadius;
		float y = getHeight() / 2f;
		// The modulo maps a looping adapter's large positions back onto a dot, so position 7 with
		// 5 real pages lights dot 2.
		int selected = mCurrent % count;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mSpacing;
		}
	}
}
