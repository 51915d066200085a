package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { fromY, fromY + (toY - fromY) / 10, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 200, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void pullsReachTheListenerAsTheModeAllows() {
		PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
		view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "x", "y" }));
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		// row 0 is the refresh strip, so callers read item position - 1
		assertEquals("x", view.getRefreshableView().getItemAtPosition(1));

		final StringBuilder calls = new StringBuilder();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) { calls.append("down "); }
			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) { calls.append("up "); }
		});
		view.setMode(PullToRefreshBase.Mode.BOTH);
		drag(view, 100, 150); // too short
		drag(view, 100, 600);
		view.onRefreshComplete();
		drag(view, 600, 100);
		view.onRefreshComplete();
		view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		drag(view, 600, 100);
		assertEquals("down up ", calls.toString());
	}
}
