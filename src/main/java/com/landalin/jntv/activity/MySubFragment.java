/*
 * Lists the logged-in user's program reservations from a local database and marks each as upcoming
 * or live. While the fragment is resumed, a receiver listens for the per-minute time tick and for
 * a reservation-added broadcast. Either event rebuilds the adapter, whose constructor re-reads the
 * database. Each row is judged against the adapter's snapshot time mDate: a row whose end has
 * passed is deleted from the database and the list, a row not yet started shows the reserved icon,
 * and any other row shows the live icon. The receiver is registered in onResume and unregistered
 * in onPause, so the two calls stay paired.
 */
package com.landalin.jntv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.Reservation;
import com.landalin.jntv.db.DBReservation;
import com.landalin.jntv.db.Dynamic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class MySubFragment extends Fragment{

	private static final String ACTION_RESERVATION_ADDED = "com.landalin.jntv.reservation_added";

	private ListView mListView;
	private DBReservation mReservation;
	private ColumnAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_list_with_empty, null);

		mListView = (ListView) view.findViewById(R.id.lv_list);
		TextView msg = (TextView) view.findViewById(R.id.empty_message);
		msg.setText("还没有预约节目哦，赶快行动吧!");

		// Assumes a user is logged in, and scopes the reservation database helper to that user's
		// id.
		String userId = ((JNTVApplication)getActivity().getApplication()).getLoginUser().getUserId();
		mReservation = new DBReservation(getActivity(), userId);
		mAdapter = new ColumnAdapter();
		mListView.setAdapter(mAdapter);

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		IntentFilter infi = new IntentFilter();
		infi.addAction(Intent.ACTION_TIME_TICK);
		infi.addAction(ACTION_RESERVATION_ADDED);
		// Registered on every resume and unregistered in onPause, so the list is refreshed each
		// minute only while visible.
		getActivity().registerReceiver(mTimeTickReceiver, infi );
		refreshUI();
	}
	
	private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_TIME_TICK.equals(intent.getAction())||ACTION_RESERVATION_ADDED.equals(intent.getAction())){
				refreshUI();
			}
		}
		
	};
	
	/**
	 * Rebuilds the adapter rather than only notifying it, so reservations added elsewhere are
	 * re-read from the database. notifyDataSetChanged also stamps mDate with the current time, and
	 * the list is hidden when no rows remain.
	 */
	private void refreshUI(){
		mAdapter = new ColumnAdapter();
		mAdapter.notifyDataSetChanged();
		mListView.setAdapter(mAdapter);
		if(mAdapter.getCount()<=0){
			mListView.setVisibility(View.GONE);
		}
		else{
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mTimeTickReceiver);
	}
	
	private class ColumnAdapter extends BaseAdapter{
		
		private List<Reservation> mlList = null;
		/**
		 * Play date and start or end time are joined with a space to match this pattern; the
		 * minutes of the time, such as 19:00, are the finest precision compared.
		 */
		private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		/**
		 * The "now" used for every row in one pass; it is refreshed only in notifyDataSetChanged,
		 * so all rows are compared with the same instant.
		 */
		private Date mDate = new Date();

		public ColumnAdapter(){
			// Loads every reservation once; rows deleted later are also dropped from this list.
			mlList = mReservation.find();
		}
		@Override
		public void notifyDataSetChanged() {
			mDate = new Date();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (mlList!=null)?mlList.size():0;
		}

		@Override
		public Reservation getItem(int pos) {
			return mlList.get(pos);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
		 */
		private class ViewHolder{
			private ImageView pIcon;
			private TextView pName;
			private TextView pTime;
			private ImageView pButton;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if( convertView==null ){
				holder = new ViewHolder();
				LayoutInflater flater = LayoutInflater.from(getActivity());
				convertView = flater.inflate(R.layout.list_menu, null );
				holder.pIcon = (ImageView)convertView.findViewById(R.id.iv_program_icon);
				holder.pName = (TextView)convertView.findViewById(R.id.tv_program_name);
				holder.pTime = (TextView)convertView.findViewById(R.id.tv_program_time);
				holder.pButton = (ImageView)convertView.findViewById(R.id.tv_program_button);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Reservation mo = getItem(position);
			try {
				// The channel is stored as a JSON string; its "Icon" field is turned into an image
				// URL. A parse error leaves the image view untouched.
				JSONObject jsonObject = new JSONObject(mo.getChannelObject());
				ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(jsonObject.optString("Icon")), holder.pIcon,DisplayOptions.imageOpts());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.pName.setText(mo.getAudioName());
			holder.pTime.setText(mo.getPlayDate()+" "+mo.getStartTime()+"-"+mo.getEndTime());
			Date startTime;
			// An unparsable time falls back to the current time instead of dropping the row.
			try {
				startTime = mFormat.parse(mo.getPlayDate()+" "+mo.getStartTime());
			} catch (ParseException e) {
				e.printStackTrace();
				startTime = new Date();
			}
			Date endTime;
			try {
				endTime = mFormat.parse(mo.getPlayDate()+" "+mo.getEndTime());
			} catch (ParseException e) {
				e.printStackTrace();
				endTime = new Date();
			}
			// reservations that have already ended are removed
			if(mDate.getTime()>=endTime.getTime()){
				mReservation.delete(""+mo.getId());
				// Removal is by position, so it relies on the list index matching the rendered
				// position.
				mlList.remove(position);
				// Resets mDate and requests a redraw; the row has been dropped from mlList.
				notifyDataSetChanged();
				return convertView;
			}
			// Example: a 19:00–20:00 program with mDate at 18:30 shows the reserved icon; with
			// mDate at 19:30 it falls through to the live icon.
			if(mDate.getTime()<startTime.getTime()){
				holder.pButton.setImageResource(R.drawable.ic_yiyuyue);
				return convertView;
			}
			holder.pButton.setImageResource(R.drawable.ic_zhibo);
			return convertView;
		}
	}
	
}
