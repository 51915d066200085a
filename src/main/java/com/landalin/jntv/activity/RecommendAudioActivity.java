/*
 * Shows recommended audios in a pull-to-refresh list, page by page, and opens
 * PlayingNoLiveActivity with every loaded audio as Media and the tapped one's index. Pull-down
 * resets the shared mStartRow to 0, pull-up advances it by 20, and afterAll moves it back after a
 * failed append. While resumed, the activity registers itself with the shared audio controller so
 * its update callback can redraw the rows.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.VoiceListAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class RecommendAudioActivity extends NoTitleActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IAudioPlayer,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final int ITEMS_PER_PAGE = 20;
	private PullToRefreshListView mListView;
	private int mStartRow = 0;
	private VoiceListAdapter mAdapter;
	private Dialog mProgressDialog;
	/**
	 * Shared controller instance, registered with in onResume and unregistered in onPause.
	 */
	private AudioServiceController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = AudioServiceController.getInstance();
		setContentView(R.layout.activity_category_detail);
		mAdapter = new VoiceListAdapter(this);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		String itemName = getIntent().getStringExtra("title");
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText(itemName);
		title.setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast),
				View.INVISIBLE);
		((TextView) findViewById(R.id.empty_message)).setText("暂时没有更多推荐声音，敬请期待!");
		mProgressDialog = DialogUtil.createLoadingDialog(this);
		mProgressDialog.show();
		load(false);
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
		new AsyncGetAudioT(this).execute(getIntent(), append);
	}

	@Override
	public void updateProgress() {
	}

	@Override
	public void update() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration lasts from onResume to onPause, so the controller reaches this screen only
		// while it is in the foreground.
		mController.addAudioPlayer(this);
		update();

	}

	@Override
	public void onPause() {
		super.onPause();
		mController.removeAudioPlayer(this);
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		// Any JSON or conversion error ends the tap without opening the player.
		try {
			JSONArray jsonAudioArray = mAdapter.getData();
			ArrayList<Media> mediaList = new ArrayList<Media>();
			// Converts the whole loaded list, not just the tapped row, so the player receives
			// every audio in order.
			for (int i = 0; i < jsonAudioArray.length(); i++) {
				JSONObject jsonAudio = jsonAudioArray.getJSONObject(i);
				Media audio = Media.fromJSON(jsonAudio);
				mediaList.add(audio);
			}
			Intent intent = new Intent();
			intent.putExtra("media", mediaList);
			// List positions are one ahead of adapter indexes: position 3 becomes index 2, while
			// position 0 is passed unchanged as 0.
			if (position>0) {
				intent.putExtra("index", position - 1);
			} else {
				intent.putExtra("index", position);
			}
			intent.setClass(this, PlayingNoLiveActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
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
	 * Loads one page of recommended audios, either replacing or appending to the list.
	 */
	private class AsyncGetAudioT extends AsyncT {

		private boolean mAppend = false;

		public AsyncGetAudioT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// params[1] is the append flag from load, and params[0] is the launching Intent reused
			// as the request.
			mAppend = (boolean) params[1];
			if (mAppend) {
				mStartRow += ITEMS_PER_PAGE;
			} else {
				mStartRow = 0;
			}
			Intent request = (Intent) params[0];
			// start row, end row and user id of the request
			request.putExtra("03", mStartRow);
			// The end row is always the start row plus 20, for example 20 to 40 on the second
			// page.
			request.putExtra("04", mStartRow + ITEMS_PER_PAGE);
			JNTVApplication application = (JNTVApplication)getApplication();
			LoginUser user = application.getLoginUser();
			String userId = user.getUserId();
			request.putExtra("05", userId);
			return JNTV.callMethod((Intent) params[0]);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// Stops the refresh indicator and closes the initial loading dialog, then returns the
			// "D_Audio" array, or null when "ResponseObject" is missing.
			mListView.onRefreshComplete();
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			JSONObject response = r.optJSONObject("ResponseObject");
			if (response != null) {
				return response.optJSONArray("D_Audio");
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object r) {
			mListView.onRefreshComplete();
			// A null or non-array result leaves the list as it was. An empty array toasts, and on
			// a refresh it clears the adapter.
			if ((r != null) && (r instanceof JSONArray)) {
				JSONArray array = (JSONArray) r;
				if (array.length() <= 0) {
					Toast.makeText(RecommendAudioActivity.this, "无更多声音了",Toast.LENGTH_SHORT).show();
				}
				if (mAppend) {
					mAdapter.appendData(array);
				} else {
					mAdapter.setData(array);
				}
				AppUtils.setViewVisibility(mListView,
						mAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public String getErrorMessage() {
			return "获取声音失败";
		}

		@Override
		public void afterAll() {
			// roll back the page offset when loading more failed
			if (mAppend && (!isResultOK())) {
				// After a failed pull-up the offset drops back by one page, so the next pull-up
				// retries the same rows.
				mStartRow -= ITEMS_PER_PAGE;
			}
		}

	}
}
