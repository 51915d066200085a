/*
 * Shows the audio items of one album in a list and lets the user play them or queue them all for
 * download. onCreateView reads the album id from the arguments and starts QueryAlbumAudioT to
 * fetch the album's D_Audio rows. It also binds DownloadService, whose binder is later used to
 * queue downloads. The filtered rows are kept in mAudioArray and given to the adapter; a row tap
 * turns that same array into a playlist, and the host activity's tv_download view queues every
 * row. While resumed, the fragment is registered with the shared AudioServiceController so player
 * callbacks redraw the list.
 */
package com.landalin.jntv.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.VoiceListAdapter;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.VLCTool;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

/**
 * 此页面：用户专辑列表
 */
public class AlbumListFragment extends Fragment implements View.OnClickListener, IAudioPlayer, AdapterView.OnItemClickListener
{
	private String mAlbumId;
	private VoiceListAdapter mAdapter;
	/**
	 * Filtered audio rows. The adapter is handed this same array, so list positions index into it.
	 * It stays null until the query returns an array.
	 */
	private JSONArray mAudioArray;
	private AudioServiceController mController;
	private ListView mListView;
	
	/**
	 * Reached through the player registration made in onResume; it only redraws the adapter's
	 * rows.
	 */
	@Override
	public void update()
	{
		refresh();
	}

	@Override
	public void updateProgress()
	{
		
	}
	
	/**
	 * Does nothing while no adapter exists yet.
	 */
	private void refresh()
	{
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
			case R.id.tv_download:
				// Checks run in order: a non-empty list, mounted external storage, then network.
				// The first failure shows a toast and leaves the switch without queueing anything.
				if (mAudioArray == null || mAudioArray.length() == 0)
				{
					Toast.makeText(JNTVApplication.getAppContext(), "该主播暂时没有发布过声音！！", Toast.LENGTH_SHORT).show();
					break;
				}
				
				//检查sd卡和网络，不满足的话，就提示出相应信息
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				{
					Toast.makeText(JNTVApplication.getAppContext(), "请插入sd卡，稍后再试！！", Toast.LENGTH_SHORT).show();
					break;
				}
				else if (!HttpUtil.isNetworkConnected(JNTVApplication.getAppContext()))
				{
					Toast.makeText(JNTVApplication.getAppContext(), "请检查您的网络设置，稍后再试!", Toast.LENGTH_SHORT).show();
					break;
				}
				
				Toast.makeText(JNTVApplication.getAppContext(), "已经加入下载列表中!", Toast.LENGTH_SHORT).show();
				// Queues every row. FileGuid becomes the download URL through Dynamic.getPanURL,
				// RowKey is passed as the code, and the row's Name and full JSON text go along
				// with it.
				for (int i = 0; i < mAudioArray.length(); i ++)
				{
					JSONObject jsonObject = null;
					try
					{
						jsonObject = mAudioArray.getJSONObject(i);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					//调用下载方法 
					String downloadUrl = jsonObject.optString("FileGuid");
					String code = jsonObject.optString("RowKey");
					downloadUrl = Dynamic.getPanURL(downloadUrl);
					mDownloadBinder.downloadFileNoInfo(downloadUrl,code ,jsonObject.optString("Name") , jsonObject.toString());
					
				}
				
				
				break;
			default:
				break;
		}
		
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Paired with the removal in onPause, so player callbacks reach this fragment only while
		// it is resumed.
		mController.addAudioPlayer(this);
		
		//回到前台，刷新下状态
		refresh();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		mController.removeAudioPlayer(this);
	}
	
	private DownloadService.DownloadBinder mDownloadBinder;
	private MyServiceConnection mServiceConnection;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mController = AudioServiceController.getInstance();
		
		View view=inflater.inflate(R.layout.layout_list_with_empty, null);
		
		mAlbumId = getArguments().getString("albumId");
		mListView = (ListView)view.findViewById(R.id.lv_list);
		mListView.setOnItemClickListener(this);
		
		((TextView)view.findViewById(R.id.empty_message)).setText("专辑中尚无声音~");
		
		mAdapter = new VoiceListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		
		// The download button is looked up in the host activity's layout, not in this fragment's
		// view, so the host must contain a tv_download view.
		getActivity().findViewById(R.id.tv_download).setOnClickListener(this);
		
		new QueryAlbumAudioT(JNTVApplication.getAppContext()).execute();
		
		Intent intent = new Intent(getActivity(), DownloadService.class);
		mServiceConnection = new MyServiceConnection();
		// Bound on the application context; onDestroy unbinds with the same context and connection
		// object.
		JNTVApplication.getAppContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		return view;
	}
	
	 public class MyServiceConnection implements ServiceConnection
	 {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Stores the binder for the download click; until this runs, mDownloadBinder is null.
			mDownloadBinder = (DownloadService.DownloadBinder) service;
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			
		}}
	 
	@Override
	public void onDestroy()
	{
		JNTVApplication.getAppContext().unbindService(mServiceConnection);
		super.onDestroy();
	}
	
	private class QueryAlbumAudioT extends AsyncT
	{

		public QueryAlbumAudioT(Context context)
		{
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params)
		{
			// Requests D_Audio rows whose AlbumID matches this album's id, passing F_CHDATE and
			// "1" as the next arguments and 0 to Integer.MAX_VALUE as the range.
			return JNTV.queryCommon("D_Audio", "AlbumID", mAlbumId, "F_CHDATE", "1", 0 , Integer.MAX_VALUE);
		}

		@Override
		public void handleParsedResult(Object result)
		{
			if (result != null && result instanceof JSONArray)
			{
				// Rows are filtered on F_SYZT against "2" before display. Only an array result
				// replaces the current data.
				mAudioArray = FileUtil.jsonArrayFilterAny((JSONArray) result, "F_SYZT", "2");
				
				mAdapter.setData(mAudioArray);
			}
		}

		@Override
		public Object parseResultJSON(JSONObject jObject)
		{	
			// Yields the D_Audio array inside ResponseObject, or null when either level is
			// missing.
			return jObject.optJSONObject("ResponseObject") != null ? jObject.optJSONObject("ResponseObject").optJSONArray("D_Audio") : null;
		}

		@Override
		public String getErrorMessage()
		{
			return "获取专辑歌曲列表失败";
		}

		@Override
		public void afterAll()
		{
			// The list is visible only when the adapter ended up with rows; otherwise it is set to
			// GONE.
			AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE: View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		JSONObject jsonObject = mAdapter.getItem(position);
		if (jsonObject != null)
		{
			ArrayList<Media> list = new ArrayList<Media>();
			// Converts the whole array, not just the tapped row, so playback receives the full
			// album with position as the starting index.
			for (int i = 0; i < mAudioArray.length(); i ++)
			{
				try
				{
					Media m = Media.fromJSON(mAudioArray.getJSONObject(i));
					list.add(m);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			VLCTool.redirect2PlayingNoLive(getActivity(), list, position);
		}
	}

}
