/*
 * A ViewPager that advances one page at a time on a timer, driven by messages to its own Handler,
 * and stops at the last page instead of wrapping. It always registers its internal page-change
 * monitor with the base class and forwards events to whatever listener a caller sets. This lets it
 * pause auto-scrolling while the user drags and resume afterwards.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {
	
	private static final int MESSAGE_START_AUTO_SCROLL = 0;
	private static final int MESSAGE_AUTO_SCROLLING = 1;
	private static final int MESSAGE_STOP_AUTO_SCROLL = 2;
	
	private int mAutoScrollInterval = 5000;
	
	private boolean mIsAutoScrolling = false;
	
	/**
	 * Runs on the thread that created the view. With the default 5000 ms interval and three pages
	 * starting at 0, it shows page 1 at 5 s and page 2 at 10 s, then at 15 s finds no further page
	 * and clears the flag.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_START_AUTO_SCROLL:
				// The flag check stops repeated start calls from queueing parallel timers.
				if(!mIsAutoScrolling){
					this.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLLING, mAutoScrollInterval);
					mIsAutoScrolling = true;
				}
				break;				
			case MESSAGE_AUTO_SCROLLING:
				if(mIsAutoScrolling){
					PagerAdapter adapter = getAdapter();
					if(adapter != null && getCurrentItem() < adapter.getCount() - 1){
						AutoScrollViewPager.this.setCurrentItem(AutoScrollViewPager.this.getCurrentItem() + 1, true);
						this.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLLING, mAutoScrollInterval);
					}else{
						mIsAutoScrolling = false;
					}
				}
				break;				
			case MESSAGE_STOP_AUTO_SCROLL:
				if(mIsAutoScrolling){
					mHandler.removeCallbacksAndMessages(null);
					mIsAutoScrolling = false;
				}
				break;
			}
		}
		
	};
	
	

	public AutoScrollViewPager(Context context) {
		super(context);
		prepare();
	}
	
	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepare();
	}
	
	private void prepare(){
		 this.setOnPageChangeListener(mPageChangeMonitor);
	}
	
	private OnPageChangeListener mOnPageChangeListener;
	
	 @Override
     public void setOnPageChangeListener(OnPageChangeListener listener) {
		 // The base class always receives the monitor itself. Passing the monitor in, as prepare
		 // does, only clears the forwarded listener.
		 if(mPageChangeMonitor == listener){
			 mOnPageChangeListener = null;
		 }else{
			 mOnPageChangeListener = listener;
		 }
         super.setOnPageChangeListener(mPageChangeMonitor);
     }
	 
	 private ViewPager.OnPageChangeListener mPageChangeMonitor = new OnPageChangeListener(){

		private boolean isScrolling = false;
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
			switch(state){
			case ViewPager.SCROLL_STATE_DRAGGING:
				// Remembers whether auto-scrolling was active when the drag began, so it is
				// resumed only in that case once the state leaves dragging.
				isScrolling = mIsAutoScrolling;
				if(isScrolling){
					stopAutoScroll();
				}
				break;
			default:
				if(isScrolling){
					startAutoScroll();
					isScrolling = false;
				}
				break;
			}			
		}
		
	};
	 
	 public void startAutoScroll(){
		mHandler.sendEmptyMessage(MESSAGE_START_AUTO_SCROLL);
	 }
	 
	 public boolean isAutoScrolling(){
		 return mIsAutoScrolling;
	 }
	 
	 public void stopAutoScroll(){
		mHandler.sendEmptyMessage(MESSAGE_STOP_AUTO_SCROLL);
	 }
}
