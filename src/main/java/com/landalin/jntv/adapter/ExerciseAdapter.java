package com.landalin.jntv.adapter;

import android.content.Context;

/**
 * 练习页的占位网格：还没有数据来源，显示 "练习 1"、"练习 2" …
 */
public class ExerciseAdapter extends TODO_SimpleTextAdapter {

	public ExerciseAdapter(Context context) {
		// The base adapter's fixed count gives ten rows, from "练习 1" to "练习 10".
		super(context, "练习");
	}
}
