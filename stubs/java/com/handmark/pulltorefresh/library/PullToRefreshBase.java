/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, a
 * library project no registry serves). Wraps a scrolling view; a drag past a threshold while the
 * view sits at its start (or end) edge shows a FrameByFrameLoadingLayout there and calls the
 * listener's onPullDownToRefresh (or onPullUpToRefresh) as far as the Mode allows; the strip stays
 * until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.FrameByFrameLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library also has DISABLED and MANUAL_REFRESH_ONLY, which this stub lacks.
	 */
	public static enum Mode {
		/** Only a pull from the top (refresh). */
		PULL_FROM_START,
		/** Only a pull from the bottom (more). */
		PULL_FROM_END,
		BOTH
	}

	public static enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The strip grows by half the finger's travel. */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	/** Strip height at which a release refreshes; also its height while refreshing. */
	private final int mRefreshHeight;

	/**
	 * Set only through setMode. The library also reads ptrMode from layout XML; this stub reads no
	 * such attribute.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;

	private float mDownY;
	/** The edge being pulled (PULL_FROM_START or PULL_FROM_END), null when not pulling. */
	private Mode mPulling;
	private boolean mReleaseRefreshes;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// the XML attributes (padding among them) go to the wrapped view as well
		setPadding(0, 0, 0, 0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		mHeaderLayout = new FrameByFrameLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
		mHeaderLayout.setVisibility(GONE);
		addHeaderLayout(mHeaderLayout);
		mFooterLayout = new FrameByFrameLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, null);
		mFooterLayout.setVisibility(GONE);
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the start strip above the wrapped view; a list puts it in as its first row. */
	protected void addHeaderLayout(LoadingLayout header) {
		addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Hides the strip once the data asked for has come. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mPulling = null;
		// The strip disappears at once. The library scrolls it away with an animation.
		showStrip(mHeaderLayout, 0);
		showStrip(mFooterLayout, 0);
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = null;
			return false;
		case MotionEvent.ACTION_MOVE:
			return mPulling != null || startPull(event.getY());
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// nothing under the finger took the touch: follow it here
			mDownY = event.getY();
			mPulling = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling != null || startPull(event.getY())) {
				pullTo(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != null) {
				release(event.getAction() == MotionEvent.ACTION_UP);
			}
			return true;
		default:
			return true;
		}
	}

	/** Starts a pull when the finger has moved past the slop toward an edge the view rests at. */
	private boolean startPull(float y) {
		float dy = y - mDownY;
		if (dy > mTouchSlop && mMode != Mode.PULL_FROM_END && isAtEdge(-1)) {
			mPulling = Mode.PULL_FROM_START;
		} else if (dy < -mTouchSlop && mMode != Mode.PULL_FROM_START && isAtEdge(1)) {
			mPulling = Mode.PULL_FROM_END;
		}
		mReleaseRefreshes = false;
		return mPulling != null;
	}

	private void pullTo(float y) {
		LoadingLayout strip = mPulling == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		float dy = mPulling == Mode.PULL_FROM_START ? y - mDownY : mDownY - y;
		int height = Math.max(0, Math.round(dy / FRICTION));
		showStrip(strip, height);
		strip.onPull(height / (float) mRefreshHeight);
		boolean releaseRefreshes = height >= mRefreshHeight;
		if (releaseRefreshes != mReleaseRefreshes) {
			mReleaseRefreshes = releaseRefreshes;
			if (releaseRefreshes) {
				strip.releaseToRefresh();
			} else {
				strip.pullToRefresh();
			}
		}
	}

	private void release(boolean up) {
		Mode edge = mPulling;
		mPulling = null;
		LoadingLayout strip = edge == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		if (!up || !mReleaseRefreshes) {
			showStrip(strip, 0);
			strip.reset();
			return;
		}
		mRefreshing = true;
		showStrip(strip, mRefreshHeight);
		strip.refreshing();
		if (mOnRefreshListener != null) {
			if (edge == Mode.PULL_FROM_START) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private static void showStrip(LoadingLayout strip, int height) {
		ViewGroup.LayoutParams lp = strip.getLayoutParams();
		lp.height = height;
		strip.setLayoutParams(lp);
		strip.setVisibility(height > 0 ? VISIBLE : GONE);
	}

	/** direction -1: the view shows its start and cannot scroll back; 1: the same at the end. */
	private boolean isAtEdge(int direction) {
		if (!(mRefreshableView instanceof AbsListView)) {
			return !mRefreshableView.canScrollVertically(direction);
		}
		AbsListView list = (AbsListView) mRefreshableView;
		int children = list.getChildCount();
		if (children == 0) {
			return true;
		}
		if (direction < 0) {
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return list.getFirstVisiblePosition() + children >= list.getCount()
				&& list.getChildAt(children - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
