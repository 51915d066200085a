/*
 * Shows the details of one audio item whose id arrives as the "audio_id" extra. onCreate starts
 * QueryAudioDetailT, which fetches the D_Audio record by primary key. parseResultJSON extracts
 * ResponseObject.D_Audio, and handleParsedResult writes five labelled fields into one multi-line
 * text view.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONObject;

/**
 * <br/>功能简述:声音详情页面
 */
public class AudioDetailActivity extends NoTitleActivity implements View.OnClickListener {
	private String mAudioId;
	private TextView mAudioDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAudioId = getIntent().getStringExtra("audio_id");
		setContentView(R.layout.activity_audio_detail);
		mAudioDetail = (TextView) findViewById(R.id.tv_audio_detail);
		((TextView)findViewById(R.id.tv_num1_title)).setText("声音详情");
		findViewById(R.id.iv_back).setOnClickListener(this);
		new QueryAudioDetailT(this).execute(mAudioId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}
	
	private class QueryAudioDetailT extends AsyncT {
		public QueryAudioDetailT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String audioId = (String) params[0];
			// The record is looked up by primary key in the D_Audio table.
			return JNTV.queryByPrimarykey("D_Audio", audioId);
		}

		@Override
		public void handleParsedResult(Object result) {
			// A null or non-object result leaves the detail text empty.
			if(result == null || !(result instanceof JSONObject))
				return;
			JSONObject obj = (JSONObject) result;
			StringBuilder sb = new StringBuilder();
			// optString returns "" for a missing field, so each label still appears, followed by
			// nothing.
			sb.append("声音名称：").append(obj.optString("Name"));
			sb.append("\n").append("创建人：").append(obj.optString("F_CRUserName"));
			sb.append("\n").append("创建时间：").append(obj.optString("F_CRDATE"));
			sb.append("\n").append("简介：").append(obj.optString("Brief"));
			sb.append("\n").append("标签：").append(obj.optString("Label"));
			mAudioDetail.setText(sb.toString());
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			// A response without ResponseObject or without D_Audio yields null, which
			// handleParsedResult ignores.
			JSONObject resObj = result.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONObject("D_Audio") : null;
		}

		@Override
		public String getErrorMessage() {
			return "查询声音详情失败";
		}

		@Override
		public void afterAll() {
		}
	}
}
