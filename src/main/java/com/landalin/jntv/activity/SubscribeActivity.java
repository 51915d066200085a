/*
 * Shows the logged-in user's reservations in a list, each row holding its audio name and a status
 * worked out from its play date and start and end times. onCreate builds the DBReservation for the
 * current user id before it creates the adapter, because the adapter's constructor reads all rows
 * once through find(), and the list is not reloaded afterwards. For each row, getView parses the
 * play date, joins it with each time through get(), and compares both instants with the current
 * time to choose an upcoming-time label, a broadcasting label or a replay label.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.Reservation;
import com.landalin.jntv.db.DBReservation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class SubscribeActivity extends Activity implements OnClickListener{
	private ListView mListView;
	private DBReservation mReservation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe);
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.subscribe);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		mListView=(ListView)findViewById(R.id.lv);
		
		// The reservation store is scoped to the id of the logged-in user, so only that user's
		// rows are listed.
		String userId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
		mReservation = new DBReservation(this, userId);
		
		// The adapter must be created after mReservation is assigned, because its constructor
		// calls find() on it.
		mListView.setAdapter(new ColumnAdapter());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		
		}
		
	}
	
	
	
	private class ColumnAdapter extends BaseAdapter{
		/**
		 * A snapshot taken once at construction; a null result from find() is shown as an empty
		 * list by getCount.
		 */
		List<Reservation> mlList = null;
		
		public ColumnAdapter(){
			mlList = mReservation.find();
		}
		
		@Override
		public int getCount() {
			return mlList != null ? mlList.size() : 0;
		}

		@Override
		public Reservation getItem(int position) {
			return mlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.listitem_subscribe, null);
				viewHolder.classTextView=(TextView) convertView.findViewById(R.id.tv_class);
				viewHolder.describe=(TextView) convertView.findViewById(R.id.tv_describe);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			viewHolder.classTextView.setText(getItem(position).getAudioName());
			
			// The play date is parsed as yyyy-MM-dd; if parsing fails, the stack trace is logged
			// and describe keeps whatever text the view already had, which for a recycled row
			// belongs to another item.
			SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date1=simpleDateFormat1.parse(getItem(position).getPlayDate());
				SimpleDateFormat simpleDateFormat2=new SimpleDateFormat("MM月dd日");
				String mDay=simpleDateFormat2.format(date1);
				Date ddst = get(date1, getItem(position).getStartTime());
				Date dded = get(date1, getItem(position).getEndTime());
				Date now = new Date(System.currentTimeMillis());
				
				// Example: start "20:00" and end "21:30" on the play date give "MM月dd日-20:00" at
				// 19:00, the broadcasting label at 20:30 and the replay text at 22:00.
				if (ddst.getTime() > now.getTime()) {// 没有开播
					viewHolder.describe.setText(mDay + "-" + getItem(position).getStartTime());
				} else {
					// The start is inclusive and the end exclusive, so at exactly the end time the
					// row already shows replay.
					if (ddst.getTime() <= now.getTime() && now.getTime() < dded.getTime()) {// 正在播出
						viewHolder.describe.setText(R.string.broadcasting);
					} else {// 结束
						viewHolder.describe.setText("回放");
					}
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			TextView classTextView;
			TextView describe;
		}
	}
	
	/**
	 * Returns the given day with the hour and minute taken from the text and seconds and
	 * milliseconds set to zero, so "08:05" gives 08:05:00.000 on that day in the default time
	 * zone. The text must hold at least two numeric parts separated by ':'.
	 */
	private Date get(Date now, String time) {
		String ts[] = time.split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ts[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(ts[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
	
	
}
