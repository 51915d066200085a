/*
 * Shows a host's short introduction. onCreateView builds the views and starts a QueryByPrimaryKey
 * task keyed by the "objName" and "rowKey" arguments. The task's callback hands the returned JSON
 * to setIntroMsg, which shows either the intro text or an empty-state message.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.QueryByPrimaryKey;

import org.json.JSONObject;

/**
 * 本类功能：主播简介界面init
 */
public class SimpleIntroFragment extends Fragment {

	TextView simpleIntro;
	TextView emptyInfo;
	LinearLayout emptyLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fra_anchor_intro, null);
		simpleIntro = (TextView) root.findViewById(R.id.tv_simple_intro);
		emptyInfo = (TextView) root.findViewById(R.id.empty_message);
		emptyLayout = (LinearLayout) root.findViewById(R.id.ll_empty);

		QueryByPrimaryKey mQueryByPrimaryKey = new QueryByPrimaryKey(JNTVApplication.getAppContext());
		mQueryByPrimaryKey.setCallBack(new CommonCallBack() {
			@Override
			public void onGetCorrectResult(JSONObject result) {
				setIntroMsg(result);
			}
		});
		// getArguments() is dereferenced, so the fragment must be given an arguments bundle with
		// both keys.
		mQueryByPrimaryKey.execute(getArguments().getCharSequence("objName"), getArguments().getCharSequence("rowKey"));
		return root;
	}

	public void setIntroMsg(JSONObject object) {
		String intro = "";
		if (object != null) {
			intro = object.optString("SimpleIntro");
		}
		// A null object, a missing or empty "SimpleIntro" field, or the literal "{}" all count as
		// no intro; then the text view is hidden and the empty message filled in, otherwise the
		// empty layout is hidden.
		if (TextUtils.isEmpty(intro) || intro.equals("{}")) {
			simpleIntro.setVisibility(View.INVISIBLE);
			emptyInfo.setText("暂时没有相关信息!");
		} else {
			emptyLayout.setVisibility(View.INVISIBLE);
			simpleIntro.setText(intro);
		}
	}

}
