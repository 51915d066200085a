/*
 * Draws a dark gray vertical dashed line down the left edge of the view, from the top to the
 * canvas height.
 */
package droid.juning.li.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class VDashLine extends View {

	private Paint mPaint;
	private Path mPath;

	public VDashLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.DKGRAY);
		mPath = new Path();
		// Dashes and gaps are each 2 px long, and the phase of 2 shifts the pattern so that the
		// line begins with a gap.
		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 2);
		mPaint.setPathEffect(effects);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPath.moveTo(0, 0);
		mPath.lineTo(0, canvas.getHeight());
		canvas.drawPath(mPath, mPaint);
	}
}
