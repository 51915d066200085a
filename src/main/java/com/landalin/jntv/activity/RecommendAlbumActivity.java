/*
 * Shows recommended albums in a pull-to-refresh list, one page of 20 rows at a time, and queues an
 * album's audios for download through a bound download service when the adapter's callback hands
 * over that album's audio list. onCreate wires the list, shows a loading dialog, binds the service
 * and requests the first page. Pull-down reloads from row 0 and pull-up requests the next page.
 * The shared mStartRow offset is moved by each background request and moved back in afterAll when
 * an appended page fails. Tapping a row opens AlbumActivity for that album.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAlbumActivity extends NoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Page size: each request covers rows from the start offset up to the start offset plus 20.
	 */
	private static final int ITEMS_PER_PAGE = 20;
	private PullToRefreshListView mListView;
	/**
	 * Start row of the most recently requested page, shared by every load task; after two pull-ups
	 * it goes 0, 20, 40.
	 */
	private int mStartRow = 0;
	private AlbumListAdapter mAdapter;
	private Dialog mProgressDialog;

	/**
	 * Stays null until onServiceConnected runs; DownloadCallBack uses it to queue each file.
	 */
	private DownloadService.DownloadBinder mDownloadBinder;

	private MyServiceConnection mServiceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_detail);
		mAdapter = new AlbumListAdapter(this);
		mAdapter.setCallback(new DownloadCallBack());
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		String itemName = getIntent().getStringExtra("title");
		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText(itemName);
		title.setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		((TextView) findViewById(R.id.empty_message)).setText("暂时没有更多推荐专辑，敬请期待!");
		mProgressDialog = DialogUtil.createLoadingDialog(this);
		mProgressDialog.show();
		Intent service = new Intent(RecommendAlbumActivity.this, DownloadService.class);
		mServiceConnection = new MyServiceConnection();
		// Bound through the application context, so onDestroy unbinds through that same context
		// with the same connection object.
		JNTVApplication.getAppContext().bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
		// The first page replaces the adapter contents rather than appending.
		load(false);
	}

	@Override
	public void onDestroy() {
		JNTVApplication.getAppContext().unbindService(mServiceConnection);
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(true);
	}

	private void load(boolean append) {
		new AsyncGetAlbumT(this).execute(getIntent(), append);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter indexes, so position 1 reads adapter item 0.
		JSONObject jsonAlbum = mAdapter.getItem(position - 1);
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("rowkey", jsonAlbum.optString("RowKey"));
		intent.putExtra("title", jsonAlbum.optString("Name"));
		intent.putExtra("creator", jsonAlbum.optString("F_CRUser"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_num1_title:
			mListView.getRefreshableView().scrollTo(0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads one page of recommended albums, either replacing or appending to the list.
	 */
	private class AsyncGetAlbumT extends AsyncT {
		private boolean mAppend = false;

		public AsyncGetAlbumT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// params[1] is the append flag from load, and params[0] is the launching Intent,
			// reused as the request so that each call overwrites the previous paging extras.
			mAppend = (boolean) params[1];
			if (mAppend) {
				// On the second page the request asks for rows 20 to 40; a refresh resets it to 0
				// to 20.
				mStartRow += ITEMS_PER_PAGE;
			} else {
				mStartRow = 0;
			}
			Intent request = (Intent) params[0];
			// start row, end row and user id of the request
			request.putExtra("03", mStartRow);
			request.putExtra("04", mStartRow + ITEMS_PER_PAGE);
			JNTVApplication application = (JNTVApplication)getApplication();
			LoginUser user = application.getLoginUser();
			String userId = user.getUserId();
			request.putExtra("05", userId);
			return JNTV.callMethod((Intent) params[0]);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// Stops the refresh indicator and closes the initial loading dialog before returning
			// the "D_Album" array, or null when "ResponseObject" is absent.
			mListView.onRefreshComplete();
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			JSONObject response = r.optJSONObject("ResponseObject");
			if (response != null) {
				return response.optJSONArray("D_Album");
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object r) {
			mListView.onRefreshComplete();
			// A null or non-array result leaves the list untouched. An empty array still shows the
			// toast, and on a refresh it clears the adapter through setData.
			if (r != null && r instanceof JSONArray) {
				JSONArray albumArray = (JSONArray) r;
				if (albumArray.length() <= 0) {
					Toast.makeText(RecommendAlbumActivity.this, "没有更多专辑了！", Toast.LENGTH_SHORT).show();
				}
				if (mAppend) {
					mAdapter.appendData(albumArray);
				} else {
					mAdapter.setData(albumArray);
				}
				// Hides the list whenever the adapter ends up with no rows.
				AppUtils.setViewVisibility(mListView, mAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public String getErrorMessage() {
			return "获取专辑失败";
		}

		@Override
		public void afterAll() {
			// roll back the page offset when loading more failed
			if (mAppend && (!isResultOK())) {
				// With the offset at 40 after a failed third page, it returns to 20, so the next
				// pull-up asks for rows 20 to 40 again.
				mStartRow -= ITEMS_PER_PAGE;
			}
		}
	}

	private class DownloadCallBack implements ModelCallback {

		@Override
		public void onFail(String failMsg) {

		}
		
		@Override
		public void onGetCorrectResult(Object object) {
			// queue every audio of the album for download
			JSONArray jsonArray = (JSONArray) object;
			JSONArray sound = null;
			// Keeps only entries whose "F_SYZT" field matches "2". A null or empty result just
			// shows a toast.
			sound = FileUtil.jsonArrayFilterAny(jsonArray, "F_SYZT", "2");
			if (sound==null||sound.length()==0) {
				Toast.makeText(JNTVApplication.getAppContext(), "该专辑下暂时没有声音！！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Checks that storage is mounted and then that the network is connected before
				// queuing anything; either failure only shows a toast.
				String files = Environment.getExternalStorageState();
				if (!files.equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(JNTVApplication.getAppContext(), "请插入sd卡，稍后再试！！",
							Toast.LENGTH_SHORT).show();
				} else if (!HttpUtil.isNetworkConnected(JNTVApplication
						.getAppContext())) {
					Toast.makeText(JNTVApplication.getAppContext(),
							"请检查您的网络设置，稍后再试!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(JNTVApplication.getAppContext(),"已经加入下载列表中!",Toast.LENGTH_SHORT).show();
					for (int i = 0; i < sound.length(); i++) {
						JSONObject jsonObject = null;
						try {
							jsonObject = sound.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String url = jsonObject.optString("FileGuid");
						String rowKey = jsonObject.optString("RowKey");
						// Converts the "FileGuid" into a download URL, then queues the file with
						// its row key, name and full JSON text.
						url = Dynamic.getPanURL(url);
						String name = jsonObject.optString("Name");
						mDownloadBinder.downloadFileNoInfo(url,rowKey,name,jsonObject.toString());
					}
				}
			}
		}
	}

	public class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadBinder = (DownloadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
