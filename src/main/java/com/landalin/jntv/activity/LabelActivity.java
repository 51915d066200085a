/*
 * Lets the user pick interest labels from three groups and hands the picks back to the caller.
 * onCreate reads the caller's comma-separated RowKeys into mCheckedItems and builds three empty
 * grids with adapters. It then starts FindCategoryTask. When the category list arrives, entries
 * are split by their SuperCategory value into the three adapters, and rows whose RowKey was
 * preselected are checked. Leaving the screen merges the checked rows of all three grids into one
 * RowKey-to-Name map and returns it as the "label" extra.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.GridLableAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @title LabelActivity
 * @description 兴趣标签选择界面
 * 
 */
public class LabelActivity extends NoTitleActivity implements View.OnClickListener {

	private GridLableAdapter mStyleAdapter;
	private GridLableAdapter mTypeAdapter;
	private GridLableAdapter mSceneAdapter;

	private GridView mGridView_category, mGridView_style, mGridView_scene;

	private JSONArray mTypeJsonArray;
	private JSONArray mStyleJsonArray;
	private JSONArray mSceneJsonArray;
	
	/**
	 * RowKeys preselected by the caller; filled in onCreate but applied to the grids only after
	 * the task has delivered rows.
	 */
	private ArrayList<String> mCheckedItems = new ArrayList<String>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String checkedList = getIntent().getStringExtra("category_list");
		mCheckedItems.clear();
		if (!TextUtils.isEmpty(checkedList)) {
			// For "a, b,,c " this yields a, b and c: each piece is trimmed, and blank pieces are
			// skipped, so an empty RowKey is never stored.
			String[] categorys = checkedList.split(",");
			for (String category : categorys) {
				if (!TextUtils.isEmpty(category.trim())) {
					mCheckedItems.add(category.trim());
				}
			}
		}

		setContentView(R.layout.activity_love);

		bindViews();

		// Started after bindViews so the adapters and grids exist when handleParsedResult writes
		// to them.
		new FindCategoryTask(this).execute();
	}

	private void bindViews() {
		((TextView) findViewById(R.id.tv_num1_title)).setText("兴趣标签");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_button).setOnClickListener(this);


		// 初始化GridView及其适配器
		mStyleAdapter = new GridLableAdapter(this);
		mTypeAdapter = new GridLableAdapter(this);
		mSceneAdapter = new GridLableAdapter(this);

		mGridView_category = (GridView) findViewById(R.id.gv_noscroll_category);
		mGridView_style = (GridView) findViewById(R.id.gv_noscroll_style);
		mGridView_scene = (GridView) findViewById(R.id.gv_noscroll_scene);


		// The category grid is paired with mTypeAdapter, which receives the SuperCategory 1
		// entries.
		mGridView_category.setAdapter(mTypeAdapter);
		mGridView_style.setAdapter(mStyleAdapter);
		mGridView_scene.setAdapter(mSceneAdapter);
	}

	/**
	 * 
	 * 设置某个标签组里label的选取状态
	 * 
	 * @param grid
	 *            要设置的标签组
	 * @param adapter
	 *            标签组的适配器
	 * @param checkedItems
	 *            选中标签的RowKey
	 */
	@SuppressLint("NewApi")
	private void setCheckedItems(GridView grid, GridLableAdapter adapter,
			List<String> checkedItems) {
		// Only checks rows and never unchecks them, so calling it twice keeps earlier checks; row
		// i of the grid is taken to be adapter item i.
		if (adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// An item without RowKey gives "", which never matches because blank keys are
				// never stored.
				String rowkey = adapter.getItem(i).optString("RowKey");
				if (checkedItems.contains(rowkey)) {
					grid.setItemChecked(i, true);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the back arrow and the confirm button return RESULT_OK with the current picks, so
		// backing out does not discard changes.
		case R.id.iv_back:
		case R.id.btn_button:
			Intent intent = new Intent();

			// Keyed by RowKey, so a key checked in two grids appears once, with the name from the
			// last grid read.
			HashMap<String, String> map = new HashMap<String, String>();
			collectIdNameMap(map, mGridView_category);
			collectIdNameMap(map, mGridView_style);
			collectIdNameMap(map, mGridView_scene);
			intent.putExtra("label", map);
			setResult(RESULT_OK, intent);

			finish();
			break;
		}
	}

	/**
	 * 
	 * 收集某个组中选中的label
	 * 
	 * @param map
	 *            存储ID--名称的对应容器
	 * @param gv
	 *            目标组
	 */
	@SuppressLint("NewApi")
	private void collectIdNameMap(HashMap<String, String> map, GridView gv) {
		if ((map == null) | (gv == null)) {
		} else {
			SparseBooleanArray array = gv.getCheckedItemPositions();
			for (int i = 0; i < array.size(); i++) {
				int position = array.keyAt(i);
				// The sparse array can keep positions whose value went back to false after
				// unchecking, so each value is tested.
				if (array.get(position)) {
					// Assumes every adapter item is a JSONObject, as setCheckedItems does.
					JSONObject item = (JSONObject) gv.getAdapter().getItem(
							position);
					map.put(item.optString("RowKey"), item.optString("Name"));
				}
			}
		}
	}


	/**
	 * 
	 * @Description 获取分类信息
	 * 
	 */
	private class FindCategoryTask extends AsyncT {
		public FindCategoryTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryWithKeyword("", "D_Category", "", "", 0,
					Integer.MAX_VALUE);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObject = r.optJSONObject("ResponseObject");
			// Null when ResponseObject or D_Category is missing; handleParsedResult then does
			// nothing and the grids stay empty.
			return resObject != null ? resObject.optJSONArray("D_Category")
					: null;
		}

		@Override
		public void handleParsedResult(Object r) {
			if (r != null && r instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) r;

				// Rebuilt on every result, so a second delivery replaces the rows rather than
				// appending to them.
				mTypeJsonArray = new JSONArray();
				mStyleJsonArray = new JSONArray();
				mSceneJsonArray = new JSONArray();

				if (jsonArray.length() > 0) {
					JSONObject oj = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						oj = jsonArray.optJSONObject(i);
						// optInt gives 0 for a missing field, so such entries fall to default and
						// are dropped, like any value outside 1 to 3.
						switch (oj.optInt("SuperCategory")) {
						case 1:
							mTypeJsonArray.put(oj);
							break;
						case 2:
							mStyleJsonArray.put(oj);
							break;
						case 3:
							mSceneJsonArray.put(oj);
							break;
						default:
							break;
						}
					}
				}
				// Data must be set before checking, because rows are checked by position.
				mTypeAdapter.setData(mTypeJsonArray);
				mStyleAdapter.setData(mStyleJsonArray);
				mSceneAdapter.setData(mSceneJsonArray);
				
				setCheckedItems(mGridView_category, mTypeAdapter, mCheckedItems);
				setCheckedItems(mGridView_style, mStyleAdapter, mCheckedItems);
				setCheckedItems(mGridView_scene, mSceneAdapter, mCheckedItems);
			}
		}

		@Override
		public String getErrorMessage() {
			return "查询分类失败";
		}

		@Override
		public void afterAll() {
		}
	}
}
