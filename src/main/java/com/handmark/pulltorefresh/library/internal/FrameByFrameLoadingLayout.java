/*
 * Shows the pull-to-refresh header as a frame-by-frame animation. The constructor installs an
 * animation resource as the header image background. Pulling and refreshing start it, and reset
 * stops and restarts it so the next pull begins on its first frame. The pull-state and
 * release-state hooks do nothing, and the supplied loading drawable is ignored.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 *  逐帧动画的下拉刷新效果
 */
public class FrameByFrameLoadingLayout extends LoadingLayout {

	static final int ROTATION_ANIMATION_DURATION = 1200;

	private final AnimationDrawable mAnimationDrawable;

	public FrameByFrameLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER);
		mHeaderImage.setBackgroundResource(R.anim.loading_frame_by_frame);
		// The cast needs the background resource to inflate as an AnimationDrawable; the field is
		// final, so every later hook works on this one instance.
		mAnimationDrawable = (AnimationDrawable) mHeaderImage.getBackground();
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// Runs on every pull update; AnimationDrawable.start() has no effect while the animation
		// is already running, so repeated calls do not restart it.
		mAnimationDrawable.start();
	}

	@Override
	protected void pullToRefreshImpl() {
		// NO-OP
	}

	@Override
	protected void refreshingImpl() {
		mAnimationDrawable.start();
	}

	@Override
	protected void releaseToRefreshImpl() {
		// NO-OP
	}

	@Override
	protected void resetImpl() {
		mAnimationDrawable.stop();
		// 重新从第一帧开始播放
		mAnimationDrawable.start();
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.loading0;
	}
}
