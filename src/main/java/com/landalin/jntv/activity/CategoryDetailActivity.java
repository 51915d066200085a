/*
 * Shows the albums of one category in a pull-to-refresh list, loaded 20 rows per page. onCreate
 * reads the category key and name from the intent, shows a loading dialog and requests the first
 * page. Pulling down reloads from offset 0, and pulling up asks for the next page. Each reply goes
 * to the inner task, which either replaces or appends both the adapter data and a parallel
 * JSONArray, then hides the list if it has no rows. Tapping a row looks up that album in the
 * JSONArray and opens AlbumActivity with its key, name and creator.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.task.GetCategoryContentsT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 分类详情页
 */
public class CategoryDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Each request passes a start and an end offset this far apart, for example 20 and 40 for the
	 * second page.
	 */
	private static final int ITEMS_PER_PAGE = 20;

	private View mEmptyView;
	private PullToRefreshListView mListView;
	private AlbumListAdapter mAdapter;
	/**
	 * Every row loaded so far, in adapter order; onItemClick reads albums from here, so it must
	 * grow and reset together with the adapter data.
	 */
	private JSONArray mJsonArray;

	private Dialog mProgressDialog;

	/**
	 * Category key from the intent's "RowKey" extra, sent with every page request.
	 */
	String rowkey;
	/**
	 * Offset of the page most recently loaded; the result handler records it from the task's
	 * startRow, which also decides between replacing and appending.
	 */
	private int mStartRow = 0;

	/**
	 * A refresh requests offset 0; an append requests one page past the last loaded one. The
	 * offset is only stored once a reply arrives, so a failed append is requested again next time.
	 */
	private void load(boolean append) {
		int startRow = mStartRow;
		if (!append) {
			startRow = 0;
		} else {
			startRow += ITEMS_PER_PAGE;
		}

		// Arguments are the table name, the category key, and the start and end offsets. For
		// example, once the page at 20 is loaded, an append asks for 40 to 60 and a refresh asks
		// for 0 to 20.
		new ByCategoryAlbumTask(this).execute("D_Album", rowkey, startRow, startRow + ITEMS_PER_PAGE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new AlbumListAdapter(this);
		rowkey = getIntent().getStringExtra("RowKey");
		String name = getIntent().getStringExtra("Name");

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_detail);

		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setOnRefreshListener(this);
		// BOTH enables pulling in both directions: down reaches onPullDownToRefresh and up reaches
		// onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		if (name != null) {
			TextView titleTv = (TextView) findViewById(R.id.tv_num1_title);
			titleTv.setText(name);
		}
		mEmptyView = findViewById(R.id.ll_empty);
		((TextView) findViewById(R.id.empty_message)).setText("该分类下暂无专辑~");

		// The dialog covers only the first load; the reply handler cancels it only while it is
		// still showing, and later loads rely on the list's own pull indicator.
		mProgressDialog = DialogUtil.createLoadingDialog(this);
		mProgressDialog.show();

		load(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// List positions are one ahead of mJsonArray indexes: position 0 opens nothing, and
			// position 3 opens the album at index 2.
			if (mJsonArray == null || position == 0) {
				return;
			}
			JSONObject jo = mJsonArray.getJSONObject(position - 1);
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("rowkey", jo.getString("RowKey"));
			intent.putExtra("title", jo.getString("Name"));
			intent.putExtra("creator", jo.getString("F_CRUser"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 根据分类获取专辑异步类
	 */
	private class ByCategoryAlbumTask extends GetCategoryContentsT {

		public ByCategoryAlbumTask(Context context) {
			super(context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleParsedResult(Object r) {
			// Runs for every reply, before the result is checked, so the pull indicator is reset
			// even when the result is null.
			mListView.onRefreshComplete();
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			// Any result that is not a map leaves the adapter and mJsonArray untouched, but list
			// visibility is still recomputed below.
			if (r != null && r instanceof HashMap<?, ?>) {
				JSONArray jsonArray = ((HashMap<String, JSONArray>) r).get("D_Album");
				mStartRow = startRow;

				// A positive offset means a page was appended. The new rows go to the adapter, and
				// mJsonArray becomes old rows followed by new ones, so tap indexes keep matching.
				// Offset 0 replaces both.
				if (startRow > 0) {
					mAdapter.appendData(jsonArray);
					List<JSONArray> joinList = new ArrayList<JSONArray>();
					joinList.add(mJsonArray);
					joinList.add(jsonArray);
					mJsonArray = jsonArray = FileUtil.jsonArrayJoin(joinList);
				} else {
					mAdapter.setData(jsonArray);
					mJsonArray = jsonArray;
				}
			}

			// GONE, not INVISIBLE, when the adapter holds no rows at all.
			AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public String getErrorMessage() {
			// Error text handed to the base task for a failed request.
			return "获取分类信息失败";
		}
	}
}
