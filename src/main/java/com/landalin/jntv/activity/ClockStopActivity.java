/*
 * Runs a stop timer screen: a switch turns the timer on or off, a list offers preset minute
 * counts, and a text view shows the time left. The timer's state (running flag, start time,
 * distance) lives in the application object, and this activity reads and resets it there. Checking
 * the switch starts a Handler loop that runs every 500 ms, recomputes the remaining time,
 * refreshes the list's check mark and unchecks the switch once the time has passed. Unchecking
 * removes pending ticks, hides the list and closes the timer, and onDestroy clears the queue as
 * well.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.videolan.vlc.Util;

public class ClockStopActivity extends NoTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
	private ListView mListViewTime;

	private JNTVApplication app;
	private CheckBox mClockSwitch;
	private TextView mTimeTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (JNTVApplication) getApplication();
		setContentView(R.layout.activity_clock_stop);

		((TextView) findViewById(R.id.tv_num1_title)).setText("定时");

		mTimeTextView = (TextView) findViewById(R.id.tv_time);

		mClockSwitch = (CheckBox) findViewById(R.id.tgbtn);
		mClockSwitch.setOnCheckedChangeListener(this);

		findViewById(R.id.iv_back).setOnClickListener(this);

		mListViewTime = (ListView) findViewById(R.id.lv_time);
		mListViewTime.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListViewTime.setAdapter(mAdapter);

		// Runs after the listener is attached, so a running timer starts the refresh loop through
		// onCheckedChanged; when the value equals the box's current state, no callback fires.
		mClockSwitch.setChecked(app.isClockRunning());
	}

	@Override
	public void onClick(View v)
	{
		onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Each entry is a whole minute count, e.g. "30" gives 30 * 60 * 1000 = 1,800,000 ms; an
		// entry that is not an integer throws NumberFormatException.
		int minute = Integer.parseInt(mAdapter.getItem(position));
		// The previous timer is closed before the new distance is set, so picking a row restarts
		// the timer rather than stacking a second one.
		app.closeStopTime();
		app.setStopTime(minute * 60 * 1000);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (!isChecked) {
			mHandler.removeCallbacksAndMessages(null);
			mListViewTime.setVisibility(View.INVISIBLE);
			mTimeTextView.setVisibility(View.INVISIBLE);
			app.closeStopTime();
		} else {
			mHandler.sendEmptyMessage(0);
			mListViewTime.setVisibility(View.VISIBLE);
		}
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Clearing the queue first keeps at most one tick pending, even when
			// sendEmptyMessage(0) arrives while a delayed tick is still queued.
			this.removeCallbacksAndMessages(null);
			if (app.isClockRunning()) {
				long curTime = System.currentTimeMillis();
				// Remaining = start + distance - now; e.g. start 0, distance 1,800,000 and now
				// 600,000 leave 1,200,000 ms. Exactly zero still counts as running.
				long overTime = app.getClockStart() + app.getClockDistance() - curTime;
				if (overTime < 0) {
					mTimeTextView.setVisibility(View.INVISIBLE);
					// Unchecking goes through onCheckedChanged, which closes the application's
					// timer.
					mClockSwitch.setChecked(false);
				} else {
					mTimeTextView.setVisibility(View.VISIBLE);
					mTimeTextView.setText(Util.millisToString(overTime));
				}
			} else {
				mTimeTextView.setVisibility(View.INVISIBLE);
			}
			mAdapter.notifyDataSetChanged();
			this.sendEmptyMessageDelayed(0, 500);
		}
	};

	private MyAdapter mAdapter;

	private class MyAdapter extends BaseAdapter
	{
		/**
		 * Loaded when the adapter is built; getView compares each entry with the running distance
		 * in minutes, so the entries must be plain integer strings.
		 */
		private final String[] STOP_TIME = ClockStopActivity.this.getResources().getStringArray(R.array.test_clock_times);

		@Override
		public int getCount()
		{
			return STOP_TIME.length;
		}

		@Override
		public String getItem(int position)
		{
			return STOP_TIME[position];
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClockStopActivity.this).inflate(R.layout.listitem_clock_stop, null);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.timeImageView = (ImageView) convertView.findViewById(R.id.iv_select_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String item = getItem(position);
			holder.timeTextView.setText(item + "分钟");
			// The cast applies to the distance before division; 1,800,000 / 1000 / 60 = 30 becomes
			// "30", which matches the row "30" but not a row written "030".
			String curClockDis = String.valueOf((int) app.getClockDistance() / 1000 / 60);
			holder.timeImageView.setVisibility(app.isClockRunning() && (item.equals(curClockDis)) ? View.VISIBLE : View.INVISIBLE);

			return convertView;
		}

		private class ViewHolder
		{

			TextView timeTextView;
			ImageView timeImageView;

		}

	}

}
