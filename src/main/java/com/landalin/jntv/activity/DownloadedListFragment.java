/*
 * Lists the downloads that the database reports as finished, and lets the user play or delete
 * them. onCreateView loads mList through getFinishedFileList, and MyAdapter reads that shared list
 * on every getCount and getView call, so each change to mList is followed by notifyDataSetChanged.
 * A receiver registered in onCreate appends newly finished beans. The clear-all and long-press
 * dialogs remove entries from both the database and mList. Between onResume and onPause the
 * fragment is registered with the audio controller, whose update callbacks redraw the rows so each
 * play/pause icon follows what is playing.
 */
package com.landalin.jntv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.VLCTool;

import droid.juning.li.tools.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public final class DownloadedListFragment extends Fragment implements IAudioPlayer,
				AdapterView.OnItemClickListener,
				AdapterView.OnItemLongClickListener,
				android.view.View.OnClickListener{
	private ListView mListView;
	private MyAdapter mAdapter;
	private AudioServiceController mController;
	private DownloadFishedBroadcastReceiver myReciver;
	static final String ACTION_ADD_TASK = "com.landalin.jntv.activity.DownloadedListFragment";
	/**
	 * Shared by the adapter, both dialogs and the receiver; null is allowed and counts as an empty
	 * list.
	 */
	private List<DownloadBean> mList;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with removal in onPause, so playback callbacks only redraw the list while the
		// fragment is in the foreground; refresh then redraws icons that may have changed while
		// paused.
		mController.addAudioPlayer(this);
		refresh();
	}

	@Override
	public void onClick(View v) {
		// Only the host activity's tv_broadcast view reaches here, wired in onCreateView; it asks
		// to clear all finished downloads, and only while the list is showing.
		switch(v.getId()){
		case R.id.tv_broadcast:
			if (mListView.getVisibility() == View.VISIBLE) {
                DialogUtil.oneOperationDialog(getActivity(),
                                              new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        DBDownload dbDownload = DBDownload.getInstance(getActivity());
                        dbDownload.removeAllDownloadFile();
                        // Setting mList to null instead of clearing it works because getCount
                        // returns 0 for null and the finished-task receiver creates a new list on
                        // its next broadcast.
                        mList = null;
                        mAdapter.notifyDataSetChanged();
                        AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE :  View.GONE);
                    }

                }, "确定要删除所有下载完成的文件吗？", "确定");
            }
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mController.removeAudioPlayer(this);
	}

	/**
	 * Update the list on library update
	 * 媒体库更新时更新列表
	 */
	@Override
	public void update() {
		refresh();
	}

	@Override
	public void updateProgress() {
	}

	/**
	 * Refresh the list
	 */
	private void refresh() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * When playlist item clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<Media> list = new ArrayList<Media>();
        for (int i = 0; i < mList.size(); i++) {
        	DownloadBean bean = mList.get(i);
        	JSONObject audioOjbect = null;
			try {
				audioOjbect = new JSONObject(bean.getAudioJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	String localPath = "file:///" + bean.getFilePath();
        	Media m = Media.fromJSONLocal(audioOjbect, localPath);
            list.add(m);
        }
        Intent intent = new Intent(getActivity(), PlayingNoLiveActivity.class);
        intent.putExtra("media", (ArrayList<Media>) list);
		intent.putExtra("index", position);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The confirm listener reads position when it runs, removing the database record by the
		// bean's code before removing the list entry, since removing the entry first would shift
		// that index to the next item.
		DialogUtil.oneOperationDialog(this.getActivity(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DBDownload dbDownload = DBDownload.getInstance(getActivity());
				dbDownload.removeSomeDownloadFile(mList.get(position).getCode());
				mList.remove(position);
				mAdapter.notifyDataSetChanged();
				AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
			}
		}, "确定要删除《" + mList.get(position).getName() + "》吗？", "确定");
		// Returning true consumes the long press so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * List adapter
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private ImageLoader mImageLoader;
		private AudioServiceController mController;
		private JSONArray mArray;

		public MyAdapter(Context context) {
			mContext = context;
			mController = AudioServiceController.getInstance();
			mLayoutInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return (mList == null ? 0 : mList.size());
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChildHolder childHolder = null;
			// A row is inflated and its child views cached in a ChildHolder tag only when there is
			// no recycled convertView to reuse.
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_downloaded, null);
				childHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				childHolder.playPauseBtn = (ImageView) convertView.findViewById(R.id.btn_play_pause);
				childHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				childHolder.author = (TextView) convertView.findViewById(R.id.tv_brief);
				childHolder.size = (TextView) convertView.findViewById(R.id.tv_size);
				childHolder.downloadDate = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			JSONObject audioObject = null;
			try {
				audioObject = new JSONObject(mList.get(position).getAudioJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mImageLoader.displayImage(Dynamic.getPhotoUrl(audioObject.optString("Icon")), childHolder.icon, DisplayOptions.imageOpts());
			childHolder.title.setText(audioObject.optString("Name"));
			childHolder.author.setText("By " + audioObject.optString("F_CRUserName"));
			// The stored length is in bytes and is shown in megabytes with at least two integer
			// digits, e.g. "5242880" gives 5.0 and prints as "05.00 M"; an empty length prints
			// "00.00 M".
			String sumLength = mList.get(position).getSumLength();
			double sizeInM = 0;
			if (!TextUtils.isEmpty(sumLength)) {
				sizeInM = Double.parseDouble(sumLength) / 1024 / 1024;
			}
			childHolder.size.setText(new DecimalFormat("#00.00").format(sizeInM) + " M");
			String dateString = Dynamic.formatReleaseTime(new Date(System.currentTimeMillis()),
					mList.get(position).getDownloadDate());
			childHolder.downloadDate.setText(dateString);
			childHolder.playPauseBtn
					.setImageResource(VLCTool.isMediaPlaying(mController,
									  "file:///" + mList.get(position).getFilePath()) ?
									  R.drawable.ic_suspend : R.drawable.ic_play);
			childHolder.playPauseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the same full playlist as onItemClick and hands it, with this row's
					// position, to VLCTool to toggle play or pause in place instead of opening the
					// player screen.
					List<Media> list = new ArrayList<Media>();
					for(int i = 0; i < mList.size(); i++){
						DownloadBean bean = mList.get(i);
						JSONObject audioOjbect = null;
						try {
							audioOjbect = new JSONObject(bean.getAudioJson());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String localPath = "file:///" + bean.getFilePath();
						Media m = Media.fromJSONLocal(audioOjbect, localPath);
						list.add(m);
					}
					VLCTool.playPauseLiveMedia(mController,
												(ArrayList<Media>) list, position);
				}
			});
			return convertView;
		}

		private class ChildHolder {
			ImageView icon;
			ImageView playPauseBtn;
			TextView title;
			TextView author;
			TextView size;
			TextView downloadDate;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered against the activity here and unregistered in onDestroy, so finished-task
		// broadcasts still reach the list while the fragment is paused.
		myReciver = new DownloadFishedBroadcastReceiver();
		IntentFilter itfilter = new IntentFilter("com.landalin.jntv.activity.DOWNLOADSERVICE.FISHED_TASK");
        getActivity().registerReceiver(myReciver, itfilter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(myReciver);
		super.onDestroy();
	}

	/**
	 * Create the list view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The controller is set here because onResume and onPause use it, and this method runs
		// before onResume in the fragment lifecycle.
		mController = AudioServiceController.getInstance();
        mAdapter = new MyAdapter(getActivity());
        // Requires the host activity's layout to already contain tv_broadcast; this fragment uses
        // it as the clear-all button.
        getActivity().findViewById(R.id.tv_broadcast).setOnClickListener(this);
		View view = inflater.inflate(R.layout.layout_list_with_empty, null);
		mListView = (ListView) view.findViewById(R.id.lv_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		((TextView)view.findViewById(R.id.empty_message)).setText("赶快下载几首歌听听吧!~");
		mListView.setAdapter(mAdapter);
		// The adapter reads mList lazily, so assigning it after setAdapter is enough; visibility
		// is computed only once the list is loaded.
		mList = getFinishedFileList();
		AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		return view;
	}

	/*
	 * 取得下载完成的文件列表
	 */
	public List<DownloadBean> getFinishedFileList() {
		// Records whose file is missing on disk are dropped from the returned list only; their
		// database rows stay, so they are filtered out again on every load.
		List<DownloadBean> list = new ArrayList<DownloadBean>();
		List<DownloadBean> tobeDeleteBean = new ArrayList<DownloadBean>();
		DBDownload dbDownload = DBDownload.getInstance(getActivity());
		list = dbDownload.queryAllDownloadFished();
		for(DownloadBean bean : list){
			File file = new File(bean.getFilePath());
			if(!file.exists()){
				tobeDeleteBean.add(bean);
			}
		}
		// Removal is collected during the loop and applied afterwards, because removing from a
		// list inside a for-each over it throws ConcurrentModificationException.
		list.removeAll(tobeDeleteBean);
		return list;
	}

	class DownloadFishedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each finished download is appended at the end, and a null mList, as left by
			// clear-all, is replaced by a new list first; visibility is recomputed so the list
			// reappears with its first item.
			DownloadBean downloadObject = (DownloadBean) intent.getExtras().getSerializable("downloadObject");
			if(mList == null){
				mList = new ArrayList<DownloadBean>();
			}
			mList.add(downloadObject);
			AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}
}
