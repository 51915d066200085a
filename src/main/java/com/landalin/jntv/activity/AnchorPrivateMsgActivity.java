/*
 * Shows the two-way private message thread between the logged-in user and one anchor, whose id,
 * name and icon arrive as intent extras. Loading runs QueryMessageT, which queries the
 * D_PrivateMsg table once per direction, merges both results and sorts them by creation-date
 * string before giving the list to the adapter. Sending runs InsertAtMessage, whose parse step
 * clears the input and calls load again, so a new message appears by re-fetching the whole thread.
 * Pulling down also reloads, and the adapter scrolls to the last row after every data change.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * <br/>功能简述:主播:私信页面
 */
public class AnchorPrivateMsgActivity extends NoTitleActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mListView;
	private PrivateMessageAdapter mAdapter;
	private LoginUser mLoginUser;
	private String mAnchorId;
	private EditText mInput;
	private String mAnchorName, mAnchorIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The anchor id is the other party in both directions of the query and the ToUserID of
		// every sent message.
		mAnchorId = getIntent().getStringExtra("id");
		mAnchorName = getIntent().getStringExtra("name");
		mAnchorIcon = getIntent().getStringExtra("icon");
		// The login user's id is read in load, getView and the send task without a null check, so
		// a user must be set before this screen opens.
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		setContentView(R.layout.activity_anchor_private_msg);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		((TextView) findViewById(R.id.tv_num1_title)).setText("私信");
		mInput = (EditText) findViewById(R.id.et_input);
		mAdapter = new PrivateMessageAdapter(this);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_private_message);
		// Only pull-down is enabled, which is why onPullUpToRefresh can stay empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);
		// A transparent selector, transparent divider and zero divider height leave the bubble
		// backgrounds as the only visual separation.
		mListView.getRefreshableView().setSelector(new ColorDrawable(0));
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setDivider(new ColorDrawable(0));
		mListView.getRefreshableView().setDividerHeight(0);
		findViewById(R.id.btn_send).setOnClickListener(this);
		load();
	}

	/**
	 * The user id goes first and the anchor id second, matching how doInBackground reads params;
	 * each call starts a new task whose result replaces the whole list.
	 */
	private void load() {
		new QueryMessageT().execute(mLoginUser.getUserId(), mAnchorId);
	}

	/**
	 * Messages are sorted oldest first, so selecting the last index shows the newest one.
	 */
	private void moveToLast() {
		mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * Each row layout holds both avatars, and getView shows one and hides the other depending on
	 * who created the message.
	 */
	private class ViewHolder {
		private ImageView other, me;
		private TextView time, message;
	}

	private class PrivateMessageAdapter extends BaseAdapter {
		private List<JSONObject> mList;
		private LayoutInflater mInflater;

		PrivateMessageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The list reference is kept, not copied, so the adapter shares the list that
		 * QueryMessageT returned.
		 */
		public void setData(List<JSONObject> list) {
			mList = list;
			notifyDataSetChanged();
		}
		
		public void appendData(JSONObject item) {
			if(mList == null)
				mList = new ArrayList<JSONObject>();
			mList.add(item);
			notifyDataSetChanged();
		}

		/**
		 * Every setData or appendData call passes through here, so each data change also scrolls
		 * to the bottom.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			moveToLast();
		}

		@Override
		public int getCount() {
			// Before the first load finishes mList is null and the list shows no rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no distinct ids; every position reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_private_talk,
						null);
				holder = new ViewHolder();
				holder.other = (ImageView) convertView
						.findViewById(R.id.iv_photo_other);
				holder.me = (ImageView) convertView
						.findViewById(R.id.iv_photo_me);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.message = (TextView) convertView
						.findViewById(R.id.tv_message);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final JSONObject item = getItem(position);
			// A message created by the logged-in user is drawn on the right with the user's own
			// avatar; any other creator is drawn on the left.
			if (mLoginUser.getUserId().equals(item.optString("F_CRUser"))) {
				AppUtils.setViewVisibility(holder.other, View.INVISIBLE);
				AppUtils.setViewVisibility(holder.me, View.VISIBLE);
				holder.message.setBackgroundResource(R.drawable.bg_point_right);
				ImageLoader.getInstance().displayImage(
						Dynamic.getPhotoUrl(item.optString("F_CRUserIcon")),
						holder.me, DisplayOptions.photoOpts());
			} else {
				AppUtils.setViewVisibility(holder.me, View.INVISIBLE);
				AppUtils.setViewVisibility(holder.other, View.VISIBLE);
				holder.message.setBackgroundResource(R.drawable.bg_point_left);
				ImageLoader.getInstance().displayImage(
						Dynamic.getPhotoUrl(item.optString("F_CRUserIcon")),
						holder.other, DisplayOptions.photoOpts());
				// The listener is set again on every bind, so a recycled row always opens the
				// creator of the message it currently shows.
				holder.other.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AnchorPrivateMsgActivity.this, AnchorActivity.class);
						intent.putExtra("userId", item.optString("F_CRUser"));
						startActivity(intent);
					}
				});
			}
			holder.time.setText(item.optString("F_CRDATE"));
			holder.message.setText(item.optString("Content"));
			return convertView;
		}
	}

	private class QueryMessageT extends AsyncTask<String, Void, List<JSONObject>> {
		/**
		 * Dates are compared as plain strings, which orders them in time only when every value
		 * uses the same fixed-width, year-first format; a missing date becomes "" and sorts first.
		 */
		private Comparator<JSONObject> mComparator = new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				String lcrt = lhs.optString("F_CRDATE", "");
				String rcrt = rhs.optString("F_CRDATE", "");
				return lcrt.compareTo(rcrt);
			}
		};

		@Override
		public List<JSONObject> doInBackground(String... params) {
			String user1 = params[0], user2 = params[1];
			List<JSONObject> list = new ArrayList<JSONObject>();
			// The first query fetches messages the anchor sent to the user, and the second below
			// fetches those the user sent to the anchor.
			JSONObject res = JNTV.queryCommonComplex("D_PrivateMsg",
					andFilter("ToUserID", user1, "F_CRUser", user2), "", "", 0,
					Integer.MAX_VALUE);
			list.addAll(readResult(res));
			
			res = JNTV.queryCommonComplex("D_PrivateMsg",
					andFilter("ToUserID", user2, "F_CRUser", user1), "", "", 0,
					Integer.MAX_VALUE);
			list.addAll(readResult(res));
			// Sorting after the merge interleaves the two directions into one timeline.
			Collections.sort(list, mComparator);
			return list;
		}

		/**
		 * A null result, an ErrorCode other than "0", a missing ResponseObject or an empty array
		 * each yield an empty list, so a failed direction adds nothing instead of stopping the
		 * load.
		 */
		private List<JSONObject> readResult(JSONObject result) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (result == null
					|| !("0" .equals(result.optString("ErrorCode")))) {
				return list;
			}
			JSONObject resObj = result.optJSONObject("ResponseObject");
			if (resObj == null) {
				return list;
			}
			JSONArray arr = resObj.optJSONArray("D_PrivateMsg");
			if (arr == null || arr.length() <= 0) {
				return list;
			}
			for (int i = 0; i < arr.length(); i++) {
				list.add(arr.optJSONObject(i));
			}
			return list;
		}

		/**
		 * Builds
		 * {"and":[{column:k1,value:v1,operation:"1"},{column:k2,value:v2,operation:"1"},{column:"IsAtMe",value:"1",operation:"1"}]};
		 * for example, andFilter("ToUserID","u1","F_CRUser","a9") matches rows sent by a9 to u1
		 * with IsAtMe set to "1".
		 */
		private String andFilter(String k1, String v1, String k2, String v2) {
			JSONObject filter = new JSONObject();
			try {
				JSONArray andParams = new JSONArray();
				JSONObject favorUser = new JSONObject();
				favorUser.put("column", k1);
				favorUser.put("value", v1);
				favorUser.put("operation", "1");
				andParams.put(favorUser);
				JSONObject favorAudio = new JSONObject();
				favorAudio.put("column", k2);
				favorAudio.put("value", v2);
				favorAudio.put("operation", "1");
				andParams.put(favorAudio);
				JSONObject isAtMe = new JSONObject();
				isAtMe.put("column", "IsAtMe");
				isAtMe.put("value", "1");
				isAtMe.put("operation", "1");
				andParams.put(isAtMe);
				filter.put("and", andParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return filter.toString();
		}

		@Override
		protected void onPostExecute(List<JSONObject> result) {
			// Stopping the refresh indicator here ends the pull-down animation whether or not any
			// rows came back.
			mAdapter.setData(result);
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_send:
			// The keyboard is hidden before validation, so it closes even when the empty-message
			// toast is shown.
			FileUtil.hideKeyboard(this, mInput);
			// Trimming makes a whitespace-only input count as empty.
			String message = mInput.getText().toString().trim();
			if (!TextUtils.isEmpty(message)) {
				new InsertAtMessage(this).execute(message);
			} else {
				Toast.makeText(this, "请输入私信内容!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Saves one outgoing D_PrivateMsg record addressed to the anchor and, once a result is parsed,
	 * reloads the thread.
	 */
	private class InsertAtMessage extends AsyncT {
		private JSONObject _obj;

		public InsertAtMessage(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String message = (String) params[0];
			JSONObject jsonObject = new JSONObject();
			_obj = new JSONObject();
			try {
				_obj.put("ToUserID", mAnchorId);
				_obj.put("ToUserName", mAnchorName);
				_obj.put("ToUserIcon", mAnchorIcon);
				// IsAtMe is set to "1" so the saved message matches the filter from andFilter and
				// shows up on the reload.
				_obj.put("IsAtMe", "1");
				_obj.put("Content", message);
				// 创建人相关
				_obj.put("F_CRUser", mLoginUser.getUserId());
				_obj.put("F_CRUserName", mLoginUser.getUserName());
				_obj.put("F_CRUserIcon", mLoginUser.getUserPhoto());
				// The record is nested under the table name key before it is passed to
				// insertOrUpdate.
				jsonObject.put("D_PrivateMsg", _obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return JNTV.insertOrUpdate(jsonObject);
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			// The new message is not appended locally; load re-fetches both directions, so it
			// appears only when the server returns it.
			mInput.setText("");
			load();
			return null;
		}

		@Override
		public void handleParsedResult(Object result) {
		}

		@Override
		public String getErrorMessage() {
			return "发送私信失败";
		}

		@Override
		public void afterAll() {
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
