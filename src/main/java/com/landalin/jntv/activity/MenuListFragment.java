/*
 * Lists one day's programs for a media id and acts on a click by comparing the current time with
 * the program's start and end: it replays, goes live, or adds or removes a reservation.
 * newInstance stores the media id and the date as a yyyy-MM-dd string. onCreateView reads them
 * back, attaches MenuAdapter and starts QueryProgramsT. The query result fills the adapter and is
 * kept in mJSONArray so that clicks can find the program. The adapter and the click handler both
 * build times as date plus "HH:mm" and pass them through endAfterStart. Reservations live in a
 * DBReservation opened for the logged-in user.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.DataUtil.AlertUtil;
import com.landalin.jntv.bean.Reservation;
import com.landalin.jntv.db.DBReservation;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.MenuUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

import uk.co.senab.photoview.DisplayOptions;

public final class MenuListFragment extends ListFragment {
	private String mMediaId;
	private String mDate;
	private MenuAdapter mAdapter;
	private JSONArray mJSONArray;

	public static MenuListFragment newInstance(String mediaId, Date date) {
		MenuListFragment fragment = new MenuListFragment();
		Bundle b = new Bundle();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		b.putString("mediaId", mediaId);
		b.putString("date", sdf.format(date));
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Handles programs that cross midnight. For start 23:30 and end 00:30, both parsed on the same
	 * date, end is before start, so one day is added. An end equal to start is returned unchanged.
	 */
	private static Date endAfterStart(Date start, Date end) {
		if (!end.before(start)) {
			return end;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(end);
		c.add(Calendar.DATE, 1);
		return c.getTime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMediaId = getArguments().getString("mediaId");
		mDate = getArguments().getString("date");
		View view = inflater.inflate(R.layout.listitem_default, null);
		mAdapter = new MenuAdapter();
		setListAdapter(mAdapter);
		// The request is asynchronous, so the list shows no rows until the result arrives.
		new QueryProgramsT(getActivity()).execute();
		return view;
	}

	/**
	 * Attached to each row with setTag in getView, so onListItemClick can reach the clicked row's
	 * button icon through v.getTag().
	 */
	class ViewHolder {
		private ImageView pIcon;
		private TextView pName;
		private TextView pTime;
		private ImageView pButton;
	}

	/**
	 * 点击
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The Media parcelable comes from the hosting activity's intent and is handed on to replay
		// or to the live player.
		Media media = getActivity().getIntent().getParcelableExtra("media");
		Date currentTime = new Date();
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		// Looks up the clicked row in the array kept from the query result.
		JSONObject item = mJSONArray.optJSONObject(position);
		String code = item.optString("RowKey");
		String name = item.optString("Name");
		String startT = item.optString("F_BeginTime");
		String endT = item.optString("F_EndTime");
		// If parsing fails, these stay at the moment they were created, just after currentTime.
		Date startTime = new Date();
		Date endTime = new Date();
		try {
			startTime = mFormat.parse(mDate + " " + startT);
			endTime = endAfterStart(startTime, mFormat.parse(mDate + " " + endT));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 在此处判断时间，选择点击后相应的动作
		if (currentTime.getTime() > endTime.getTime() && getActivity() != null) {
			// 回听
			MenuUtil.reviewListener(getActivity(), item, mDate, media);
		} else if (currentTime.getTime() >= startTime.getTime()
				&& currentTime.getTime() < endTime.getTime()) {
			// 直播
			if (getActivity() != null) {
				if (getActivity() != null) {
					startActivity(new Intent(getActivity(), PlayingLiveActivity.class).putExtra("media", media));
				}
			}
		} else {
			// 预约
			if (currentTime.getTime() < startTime.getTime()) {
				// The reservation store is keyed by the logged-in user's id, taken from the
				// application object.
				String userId = ((JNTVApplication) getActivity()
						.getApplication()).getLoginUser().getUserId();
				DBReservation mReservation = new DBReservation(getActivity(),
						userId);
				// A result of -1 means no reservation exists. Any other value is the row id, so a
				// second click on the same program cancels it.
				int reservedId = mReservation.isReservated(
						String.valueOf(mMediaId), String.valueOf(code), mDate);
				if (reservedId != -1) {
					mReservation.delete("" + reservedId);
					Toast.makeText(JNTVApplication.getAppContext(), "取消预约成功!",
							Toast.LENGTH_SHORT).show();
					((ViewHolder) v.getTag()).pButton
							.setImageResource(R.drawable.ic_yuyue);
				} else {
					Reservation reservation = new Reservation(mMediaId, code,
							name, startT, endT, mDate);
					reservation.setAudioId(code);
					// Stores the whole program JSON as text with the reservation.
					reservation.setChannelObject(item + "");
					// The icon and toast change only when add returns a non-negative value. The
					// alarm below is set whatever add returned.
					if ((mReservation.add(reservation) >= 0)) {
						Context context = getActivity();
						if (context != null) {
							Toast.makeText(context, "该节目成功预约,闹铃已经设置成功！！！",
									Toast.LENGTH_SHORT).show();
						}
						((ViewHolder) v.getTag()).pButton
								.setImageResource(R.drawable.ic_yiyuyue);
					}
					// The RowKey becomes the alarm request code. It stays 0 when RowKey is not an
					// integer.
					int reqCode = 0;
					try {
						reqCode = Integer.parseInt(code);
					} catch (Exception e) {

					}
					// Parses the start time again; no alarm or broadcast is sent if parsing fails.
					Date startTime1 = null;
					try {
						startTime1 = mFormat.parse(mDate + " " + startT);
					} catch (Exception e) {
					}
					if (startTime1 != null) {
						// 设置闹铃
						AlertUtil.alertSet(getActivity(), reqCode,
								startTime1.getTime());

						// Broadcast so that MySubFragment's receiver (registered with the context,
						// beside TIME_TICK) refreshes its reservation list.
						final Intent addSuccess = new Intent("com.landalin.jntv.reservation_added");
						getActivity().sendBroadcast(addSuccess);
						System.out.println("--------更新页面");

						// Also resets the adapter's mNowTime before the rows are redrawn.
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Fetches the day's programs: doRequest builds and sends the query, parseResultJSON pulls the
	 * D_Program array out of ResponseObject, and handleParsedResult hands it to the adapter.
	 */
	private class QueryProgramsT extends AsyncT {

		public QueryProgramsT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// 通过媒体Id及日期获得相应的节目表
			JSONObject p1 = new JSONObject();
			try {
				p1.put("column", "MediaID");
				p1.put("value", mMediaId);
				p1.put("operation", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject p2 = new JSONObject();
			try {
				p2.put("column", "WeekDay");
				p2.put("value", FileUtil.convert2WeekInLocal(mDate));
				p2.put("operation", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray c = new JSONArray();
			c.put(p1);
			c.put(p2);
			JSONObject cObj = new JSONObject();
			try {
				cObj.put("and", c);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return JNTV.queryCommonComplex("D_Program", cObj.toString(), "",
					"", 0, Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			// Gives null when ResponseObject is missing. handleParsedResult ignores anything that
			// is not a JSONArray, so the list stays empty.
			return resObj != null ? resObj.optJSONArray("D_Program") : null;
		}

		@Override
		public void handleParsedResult(Object r) {
			if (r != null && r instanceof JSONArray) {
				// The array goes through FileUtil.jsonArraySetSomeField with "PlayDate" and mDate.
				// getView reads PlayDate for its reservation check.
				mAdapter.setData(FileUtil.jsonArraySetSomeField(
						(JSONArray) r, "PlayDate", mDate));
				mJSONArray = (JSONArray) r;
			}
		}

		@Override
		public String getErrorMessage() {
			// Returns no error message text.
			return null;
		}

		@Override
		public void afterAll() {
		}
	}

	/**
	 * Row adapter that picks each row's button icon by comparing its program times against
	 * mNowTime.
	 */
	private class MenuAdapter extends BaseAdapter {
		private JSONArray mMenuList;
		/**
		 * A single snapshot taken on every notifyDataSetChanged, so all rows in one redraw compare
		 * against the same instant.
		 */
		private Date mNowTime;
		private SimpleDateFormat mFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");

		public void setData(JSONArray array) {
			mMenuList = array;
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			mNowTime = new Date();
			super.notifyDataSetChanged();
		}

		/**
		 * These initializers run when the adapter is built in onCreateView, so the fragment must
		 * be attached and a logged-in user must exist by then.
		 */
		String userId = ((JNTVApplication) getActivity().getApplication())
				.getLoginUser().getUserId();
		final DBReservation mReservation = new DBReservation(getActivity(),
				userId);

		@Override
		public int getCount() {
			// Reports zero rows until setData supplies an array.
			return mMenuList != null ? mMenuList.length() : 0;
		}

		@Override
		public JSONObject getItem(int position) {
			return mMenuList.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_menu, null);
				holder.pIcon = (ImageView) convertView
						.findViewById(R.id.iv_program_icon);
				holder.pName = (TextView) convertView
						.findViewById(R.id.tv_program_name);
				holder.pTime = (TextView) convertView
						.findViewById(R.id.tv_program_time);
				holder.pButton = (ImageView) convertView
						.findViewById(R.id.tv_program_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject item = getItem(position);
			String code = item.optString("RowKey");
			String name = item.optString("Name");
			String icon = item.optString("Icon");
			String startT = item.optString("F_BeginTime");
			String endT = item.optString("F_EndTime");
			String playDate = item.optString("PlayDate");
			ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(icon),
					holder.pIcon, DisplayOptions.imageOpts());
			holder.pName.setText(name);
			holder.pTime.setText(startT + "-" + endT);
			Date startTime = new Date();
			try {
				startTime = mFormat.parse(mDate + " " + startT);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date endTime = new Date();
			try {
				endTime = endAfterStart(startTime, mFormat.parse(mDate + " " + endT));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Mirrors the click branches: an ended program shows replay, a running one shows live,
			// and a future one shows reserved or reservable depending on DBReservation.
			if (mNowTime.getTime() > endTime.getTime()) {
				holder.pButton.setImageResource(R.drawable.ic_huiting);
			} else {
				if (mNowTime.getTime() >= startTime.getTime()
						&& mNowTime.getTime() < endTime.getTime()) {
					holder.pButton.setImageResource(R.drawable.ic_zhibo);
				} else if (mNowTime.getTime() < startTime.getTime()) {
					// Looks up the reservation by the row's PlayDate, while onListItemClick uses
					// mDate.
					int reservedId = mReservation.isReservated(
							String.valueOf(mMediaId), String.valueOf(code),
							playDate);
					if (reservedId != -1) {
						holder.pButton.setImageResource(R.drawable.ic_yiyuyue);
					} else {
						holder.pButton.setImageResource(R.drawable.ic_yuyue);
					}
				}
			}
			return convertView;
		}
	}
}
