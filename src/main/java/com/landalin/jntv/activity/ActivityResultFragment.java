/*
 * Reuses the review page's list and tap behaviour unchanged, supplying only the column the
 * superclass orders entries by: VoteCount.
 */
package com.landalin.jntv.activity;

import org.json.JSONObject;

/**
 * 比赛成绩：已结束活动的参赛作品，按得票数从高到低排列；其余与活动回顾（ActivityReviewFragment）相同，点击打开作品详情。
 */
public class ActivityResultFragment extends ActivityReviewFragment {

	public ActivityResultFragment() {
	}

	public ActivityResultFragment(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected String orderField() {
		return "VoteCount";
	}
}
