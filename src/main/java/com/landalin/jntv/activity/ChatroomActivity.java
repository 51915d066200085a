/*
 * Chat room for one program: it loads that program's comments when opened and posts new ones. The
 * program id from the "id" extra drives both the query and every posted comment. The query task
 * fills mChatArray and the adapter. The send task appends the comment echoed back by the server to
 * the same array, so both tasks share mChatArray, the adapter and the scroll position.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatia.li.emotions.IMEBar;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.ChatMsgViewAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室
 */
public class ChatroomActivity extends NoTitleActivity implements View.OnClickListener {

	private ListView mListView;
	private TextView mTitle;
	private EditText mSendMessage;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Null until the query returns a list or the first echoed comment creates it; both tasks write
	 * to it.
	 */
	private JSONArray mChatArray;
	private IMEBar mIMEBar;
	private String mProgramId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgramId = getIntent().getStringExtra("id");
		setContentView(R.layout.activity_chart);
		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText(R.string.playing_chattingroom);

		mAdapter = new ChatMsgViewAdapter(this);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);

		mSendMessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

		mIMEBar = (IMEBar) findViewById(R.id.ime_bar);
		mIMEBar.setEditText(mSendMessage);
		mIMEBar.setup();
		
		// The history is queried once, here; after that the list only grows from this page's own
		// sends.
		new AsyncQueryMessageT(this).execute(mProgramId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.btn_send:
				send();
				break;
			default:
				break;
		}

	}
	
	private void send() {
		// Without a login, LoginActivity is opened and nothing is sent; the typed text stays in
		// the box.
		if (!LoginUtils.isSomeoneLogin(this)) {
			AppUtils.startActivity(this, LoginActivity.class);
			return;
		}
		
		// The text is trimmed first, so a message of only spaces is rejected as empty.
		String content = mSendMessage.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(ChatroomActivity.this, "留言不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
		
		try {
			JSONObject obj = new JSONObject();
			
			// Date, reply and recipient fields go out as empty strings; the whole row is wrapped
			// under "D_Comment" as the insertOrUpdate payload.
			JSONObject rows = new JSONObject();
			rows.put("SubjectID", mProgramId);
			rows.put("F_CRUser", user.getUserId());
			rows.put("F_CRUserName", user.getUserName());
			rows.put("F_CRDATE", "");
			rows.put("Content", content);
			rows.put("ObjectType", "3");
			rows.put("CommentType", "2");
			rows.put("ReplyID", "");
			rows.put("ToUserID", "");
			rows.put("ToUserName", "");
			
			obj.put("D_Comment", rows);
			
			new SendMessageT(this).execute(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取聊天记录
	 */
	private class AsyncQueryMessageT extends AsyncT {
		
		public AsyncQueryMessageT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.getLiveChats((String) params[0]);
		}

		@Override
		public void handleParsedResult(Object r) {
			// A result that is not an array, including a reply without ResponseObject, clears the
			// adapter, while mChatArray keeps its earlier value.
			if (r != null && r instanceof JSONArray) {
				mChatArray = (JSONArray) r;
				mAdapter.setData(mChatArray);
			} else {
				mAdapter.setData(null);
			}
			
			// Scrolls to the last row so the newest comment is visible.
			mListView.setSelection(mAdapter.getCount() - 1);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// Expects the comments at ResponseObject.D_Comment; the opt getters give null when
			// either level is missing.
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONArray("D_Comment") : null;
		}

		@Override
		public String getErrorMessage() {
			return "";
		}

		@Override
		public void afterAll() {
			
		}
	}
	
	/**
	 * 发送留言
	 */
	private class SendMessageT extends AsyncT {
		
		public SendMessageT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.insertOrUpdate((JSONObject) params[0]);
		}

		@Override
		public void handleParsedResult(Object r) {
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// The input box is cleared for every parsed reply, even one that carries no comment.
			mSendMessage.setText(null);
			
			JSONObject resObj = r.optJSONObject("ResponseObject");
			// Only a reply that echoes a D_Comment object is appended. The adapter is then reset
			// with the whole array and scrolled to the new last row.
			if (resObj != null && resObj.optJSONObject("D_Comment") != null) {
				JSONObject newComment = resObj.optJSONObject("D_Comment");
				
				if (mChatArray == null) {
					mChatArray = new JSONArray();
				}
				mChatArray.put(newComment);
				mAdapter.setData(mChatArray);
				
				mListView.setSelection(mAdapter.getCount() - 1);
			}
			
			// Returns null because this method already did the work, and handleParsedResult is
			// empty.
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "发送留言失败";
		}

		@Override
		public void afterAll() {
			
		}
	}
}
