/*
 * Stand-in for com.handmark.pulltorefresh.library.internal.LoadingLayout (Android-PullToRefresh,
 * a library project no registry serves): the strip shown above or below the list while it is
 * pulled and while it refreshes, an image beside a label. Subclasses animate the image through
 * the *Impl methods; the app's FrameByFrameLoadingLayout is the one in use.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class LoadingLayout extends FrameLayout {

	protected ImageView mHeaderImage;

	private final TextView mHeaderText;
	private final PullToRefreshBase.Mode mMode;

	/** attrs: the list's styled attributes; this stand-in reads none of them. */
	public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		int pad = (int) (10 * getResources().getDisplayMetrics().density);

		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.HORIZONTAL);
		inner.setGravity(Gravity.CENTER_VERTICAL);
		inner.setPadding(pad, pad, pad, pad);
		mHeaderImage = new ImageView(context);
		inner.addView(mHeaderImage);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(pad, 0, 0, 0);
		inner.addView(mHeaderText);
		// The header shows from its bottom edge as it is pulled out, the footer from its top.
		addView(inner, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL
						| (mode == PullToRefreshBase.Mode.PULL_FROM_START ? Gravity.BOTTOM : Gravity.TOP)));

		Drawable image = getResources().getDrawable(getDefaultDrawableResId());
		mHeaderImage.setImageDrawable(image);
		onLoadingDrawableSet(image);
		mHeaderText.setText(pullLabel());
	}

	private String pullLabel() {
		// The labels are fixed here. The library takes them from string resources and lets
		// setPullLabel and the like change them.
		return mMode == PullToRefreshBase.Mode.PULL_FROM_START ? "下拉刷新" : "上拉加载更多";
	}

	/** scaleOfLayout: the pulled distance over the distance that starts a refresh. */
	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	/** Pulled, but not far enough to refresh on release. */
	public final void pullToRefresh() {
		mHeaderText.setText(pullLabel());
		pullToRefreshImpl();
	}

	/** Pulled far enough: a release refreshes. */
	public final void releaseToRefresh() {
		mHeaderText.setText(mMode == PullToRefreshBase.Mode.PULL_FROM_START ? "松开立即刷新" : "松开立即加载");
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		mHeaderText.setText("正在加载...");
		refreshingImpl();
	}

	public final void reset() {
		mHeaderText.setText(pullLabel());
		resetImpl();
	}

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();

	protected abstract int getDefaultDrawableResId();
}
