/*
 * Lists downloads still in progress, loaded from the database in onCreateView, and keeps their
 * progress current from download-service broadcasts. The schedule receiver swaps in the bean
 * carried by each broadcast for the one with the same code, and drops it once its downloaded
 * length equals its total. The connectivity receiver marks every item paused when the network is
 * lost. Tapping a row opens a dialog chosen by the bean's status, and every choice goes through
 * modifyDownloadQueue, which informs the service by broadcast and, for a delete, also removes the
 * item locally and from the database.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.HttpUtil;

import droid.juning.li.tools.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public final class DownloadingListFragment extends Fragment implements
				AdapterView.OnItemClickListener {
	/**
	 * Shared by the adapter, the dialogs and both receivers; removal and the progress receiver
	 * lock on it, and getCount reports zero while it is null.
	 */
	private List<DownloadBean> mDownloadingList;
	private ImageLoader mImageLoader;
	private MyAdapter mAdapter;
	private ListView mListView;

	private ScheduleBroadcastReceiver myReciver;
	private ConnectionChangeReceiver mNetworkReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myReciver = new ScheduleBroadcastReceiver();
		// 注册自定义动态广播消息
		IntentFilter itfilter = new IntentFilter("com.landalin.jntv.activity.DownloadService.SCHEDULE_UPDATE");
		// Both receivers are registered against the activity here and unregistered in onDestroy,
		// so they stay active for the fragment's whole life, visible or not.
		getActivity().registerReceiver(myReciver, itfilter);
		mNetworkReceiver = new ConnectionChangeReceiver();
		// 注册检测网络状态广播
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mNetworkReceiver, filter);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver
		getActivity().unregisterReceiver(myReciver);
		getActivity().unregisterReceiver(mNetworkReceiver);
		super.onDestroy();
	}

	/**
	 * 修改下载队列,删除或暂停或正在下载
	 *
	 * @param bean
	 * @param operatorType
	 *            -1 or 0 or 1
	 */
	public void modifyDownloadQueue(DownloadBean bean, int operatorType) {
		// The service is informed first through the ADD_TASK broadcast carrying OPETATOR_TYPE and
		// the bean; the dialogs pass -1 to delete, 0 to pause and 1 to resume.
		Intent intent = new Intent("com.landalin.jntv.activity.DownloadService.ADD_TASK");
		intent.putExtra("OPETATOR_TYPE", operatorType);
		intent.putExtra("downloadObject", bean);
		getActivity().sendBroadcast(intent);
		// Only a delete changes local state: the bean, matched by DownloadBean equality, leaves
		// the list under the same lock the progress receiver takes, then its database record is
		// deleted.
		if (operatorType == -1) {
			synchronized(mDownloadingList){
				if (mDownloadingList.contains(bean))
					mDownloadingList.remove(bean);
			}
			DBDownload dbDownload = DBDownload.getInstance(getActivity());
			dbDownload.deleteMedia(bean);
			// Visibility is recomputed so that deleting the last item hides the list.
			AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final DownloadBean bean = mDownloadingList.get(position);
		// The status string is parsed as a number; -1 and 0 get the resume dialog, 1 and 100 the
		// pause dialog, and any other value shows nothing.
		switch (Integer.parseInt(bean.getStatus())) {
		case -1:
		case 0:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getActivity());
			builder1.setMessage("你想恢复下载 ?")
					.setCancelable(false)
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int id) {
							// The status is set on the bean before it is broadcast, so the service
							// receives the new state with it.
							bean.setStatus("-1");
							modifyDownloadQueue(bean, -1);
						}
					})
					.setNeutralButton("恢复", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// 判断网络
							Context context= DownloadingListFragment.this.getActivity();
							if(context != null){
								if(HttpUtil.isNetworkConnected( DownloadingListFragment.this.getActivity())){
									bean.setStatus("1");
									modifyDownloadQueue(bean, 1);
								}else{
									Toast.makeText(context, "网络无连接，请稍后再试！！", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert1 = builder1.create();
			alert1.show();
			break;
		case 1:
		case 100:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this.getActivity());
			builder2.setMessage("你想退出下载 ?")
					.setCancelable(false)
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int id) {
							bean.setStatus("-1");
							modifyDownloadQueue(bean, -1);
						}
					})
					.setNeutralButton("暂停", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							bean.setStatus("0");
							modifyDownloadQueue(bean, 0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		}
	}

	/**
	 * Create the list view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAdapter = new MyAdapter();
		View view = inflater.inflate(R.layout.layout_list_with_empty, null);
		mListView = (ListView) view.findViewById(R.id.lv_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		((TextView)view.findViewById(R.id.empty_message)).setText("赶快下载几首歌听听吧!~");
		// 获取下载过程中的list
		mDownloadingList = DBDownload.getInstance(getActivity()).queryMediaByCodeDownloading("all");
		// A non-null empty result is replaced by a fresh ArrayList; a null result is kept, which
		// getCount counts as zero.
		if (mDownloadingList != null && mDownloadingList.size() <= 0) {
			mDownloadingList = new ArrayList<DownloadBean>();
		}
		AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		return view;
	}

	/**
	 * Reads mDownloadingList directly; getItem and getItemId return placeholders, so rows are
	 * reached only by position.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (mDownloadingList == null ? 0 : mDownloadingList.size());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_downloading, null);
				childHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				childHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				childHolder.author = (TextView) convertView.findViewById(R.id.tv_brief);
				childHolder.size = (TextView) convertView.findViewById(R.id.tv_size);
				childHolder.downloadDate = (TextView) convertView.findViewById(R.id.tv_date);
				childHolder.schedule = (TextView) convertView.findViewById(R.id.tv_schedule);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			JSONObject audioObject = null;
			try {
				audioObject = new JSONObject(mDownloadingList.get(position).getAudioJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mImageLoader.displayImage(Dynamic.getPhotoUrl(audioObject.optString("Icon")), childHolder.icon, DisplayOptions.imageOpts());
			childHolder.title.setText(audioObject.optString("Name"));
			childHolder.author.setText("By " + audioObject.optString("F_CRUserName"));

			// The size is in bytes, shown in megabytes, e.g. "10485760" prints as "10.00 M".
			String sumLength = mDownloadingList.get(position).getSumLength();
			double sizeInM = 0;
			if (!TextUtils.isEmpty(sumLength)) {
				sizeInM = Double.parseDouble(sumLength) / 1024 / 1024;
			}
			childHolder.size.setText(new DecimalFormat("#00.00").format(sizeInM) + " M");
			String dateString = Dynamic.formatReleaseTime(new Date(System.currentTimeMillis()), mDownloadingList.get(position).getDownloadDate());
			childHolder.downloadDate.setText(dateString);
			// A zero or missing total or zero downloaded length shows 00.00% directly, which also
			// avoids dividing by zero.
			if (TextUtils.isEmpty(sumLength) || sumLength.equals("0")
							|| mDownloadingList.get(position).getDownloadedLength().equals("0")) {
				childHolder.schedule.setText("00.00%");
			} else {
				// Progress is downloaded bytes times 100 over the total; for example 2621440 of
				// 5242880 gives 50.0, printed as "50.00%".
				double downloadedSchedule = Double.parseDouble(mDownloadingList.get(position).getDownloadedLength()) * 100
								/ Long.parseLong(mDownloadingList.get(position).getSumLength());
				childHolder.schedule.setText(new DecimalFormat("#.00").format(downloadedSchedule)
								+ "%");
			}
			return convertView;
		}

		private class ChildHolder {
			ImageView icon;
			TextView title;
			TextView author;
			TextView size;
			TextView downloadDate;
			TextView schedule;
		}

	}

	class ScheduleBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first bean with the same code is replaced, and a broadcast whose code is
			// not in the list changes nothing.
			DownloadBean downloadObject = (DownloadBean) intent.getExtras().getSerializable("downloadObject");
			// 根据code取出相应的下载任务，修改进度
			synchronized (mDownloadingList) {
				for (int i = 0; i < mDownloadingList.size(); i++) {
					DownloadBean bean = mDownloadingList.get(i);
					if (bean.getCode().equals(downloadObject.getCode())) {
						mDownloadingList.set(i, downloadObject);
						// Completion compares the two length strings exactly, so "5242880" against
						// "5242880" removes the item right after it was replaced.
						if (downloadObject.getSumLength().equals(downloadObject.getDownloadedLength())) {
							// 如果下载完成，则删除
							mDownloadingList.remove(i);
						}
						AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}

	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity broadcasts also arrive when the network comes back; only a lost
			// connection acts, setting each item's status to "0" locally, which the row dialog
			// then treats as paused, without any broadcast to the download service.
			if (!HttpUtil.isNetworkConnected(DownloadingListFragment.this.getActivity())) {
				for (DownloadBean bean : mDownloadingList) {
					bean.setStatus("0");
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
