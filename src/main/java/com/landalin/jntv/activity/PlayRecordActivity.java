/*
 * Shows the current user's saved play records from a local database, with the list hidden when
 * there are none. The delete icon clears all records after a confirmation dialog. Tapping a record
 * fetches that audio by id from the server and opens the player with a one-item media list,
 * passing the record's saved play position.
 */
package com.landalin.jntv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.PlayRecordAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.PlayRecord;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

/**
 * 播放记录
 */
public class PlayRecordActivity extends NoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private PlayRecordAdapter mAdapter;
	private ListView mListView;
	/**
	 * Scoped to the login user's id, or to a null id when nobody is logged in.
	 */
	private DBPlayRecord mPlayRecordMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
		mPlayRecordMgr = new DBPlayRecord(this, user == null ? null : user.getUserId());
	
		setContentView(R.layout.activity_play_record);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.play_record);
		findViewById(R.id.iv_back).setOnClickListener(this);
		ImageView deleteView = (ImageView) findViewById(R.id.tv_broadcast);
		deleteView.setImageResource(R.drawable.delete_icon);
		deleteView.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listAllMusic);
		mListView.setOnItemClickListener(this);
		((TextView)findViewById(R.id.empty_message)).setText("快去寻找喜欢的声音吧~");
		// Records are loaded only here, so the list reflects the database as it was when the
		// screen was created.
		List<PlayRecord> listMusic = mPlayRecordMgr.query();
		System.out.println("play record size: " + listMusic.size());
		mAdapter = new PlayRecordAdapter(this, listMusic);
		mListView.setAdapter(mAdapter);
		// The list view is hidden when the adapter has no rows.
		AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The record is taken from the adapter at the tapped position and passed to the task as
		// its only parameter.
		PlayRecord record = (PlayRecord) mListView.getAdapter().getItem(position);
		new QueryAudioT(this).execute(record);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_broadcast:
			// With no records, the delete icon does nothing and no dialog is shown.
			if (mAdapter.getCount() > 0) {
				DialogUtil.oneOperationDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database is cleared first, then the adapter, and then the list's
						// visibility is worked out again from the new adapter count.
						mPlayRecordMgr.deleteAll();
						mAdapter.clearRecord();
						AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
					}
				}, "确定要删除所有的播放记录吗？", "确定");
			}
			break;

		default:
			break;
		}
	}

	private class QueryAudioT extends AsyncT {
		private ProgressDialog _progress;
		/**
		 * Saved in doRequest so that handleParsedResult can read the record's played position.
		 */
		private PlayRecord _record;
		
		public QueryAudioT(final Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_progress = new ProgressDialog(PlayRecordActivity.this);
			_progress.setMessage("请稍候...");
		}

		@Override
		public JSONObject doRequest(Object... params) {
			_record = (PlayRecord) params[0];
			// Looks up a row in the D_Audio table by the record's id.
			return JNTV.queryByPrimarykey("D_Audio", _record.getId());
		}

		@Override
		public void handleParsedResult(Object result) {
			
			// The instanceof test is already false for null, so a missing audio object opens
			// nothing.
			if (result != null && result instanceof JSONObject) {
				ArrayList<Media> list = new ArrayList<Media>();
				Media m = Media.fromJSON((JSONObject) result);
				list.add(m);
				Intent intent = new Intent(PlayRecordActivity.this, PlayingNoLiveActivity.class);
				// The single media item goes in an ArrayList with index 0, so the player starts on
				// that item.
				intent.putExtra("media", list);
				intent.putExtra("index", 0);
				// The position defaults to 0 when getPlayed is not a whole number, for example
				// "125" gives 125 while "abc" or null gives 0.
				int played = 0;
				try {
					played = Integer.parseInt(_record.getPlayed());
				} catch (Exception e) {}
				intent.putExtra("lastPlayed", played);
				startActivity(intent);
			}			
		}
		
		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONObject resObj = response.optJSONObject("ResponseObject");
			// Returns null if either ResponseObject or D_Audio is missing from the response.
			return resObj != null ? resObj.optJSONObject("D_Audio") : null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}
		
		@Override
		public void afterAll() {
			_progress.dismiss();
		}
	}
}
