package com.landalin.jntv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.landalin.dingdongfm.R;

import org.json.JSONObject;

/**
 * 比赛成绩：已结束活动的参赛作品，与活动回顾是同一张网格（ActivityReviewFragment），点击打开作品详情。
 */
public final class ActivityResultFragment extends Fragment {
	private JSONObject mActivityObject;

	public ActivityResultFragment(JSONObject jsonObject) {
		this.mActivityObject = jsonObject;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setId(R.id.content3);
		getChildFragmentManager().beginTransaction().replace(R.id.content3, new ActivityReviewFragment(mActivityObject)).commit();
		return view;
	}
}
