/*
 * Draws the ImageView's normal content through a circular clip centered in the view.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按控件内最大的圆裁切后绘制。
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mClipPath.reset();
		// The radius is half the shorter side: a 200x120 view gets a 60 px circle centered at
		// (100, 60), which leaves the side strips outside the clip.
		mClipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip, so later drawing on the same canvas is
		// not cut to the circle.
		canvas.restoreToCount(save);
	}
}
