/*
 * Shows the category screen in three sections, filled from one D_Category query. FindCategoryTask
 * sorts each row into the type, style or scene array by its SuperCategory value, then hands each
 * array as a JSON string argument to its fragment and puts the three fragments into their
 * containers in one transaction. A loading dialog opens in onCreate and closes when the result is
 * handled.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.fragment.CategorySceneFragment;
import com.landalin.jntv.fragment.CategoryStyleFragment;
import com.landalin.jntv.fragment.CategoryTypeFragment;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Find_CategoriesActivity extends NoTitleFragmentActivity implements View.OnClickListener {
	private TextView mTitle;
	private Dialog mProgressDialog;
	
	
	/**
	 * These arrays only grow; they are filled once per task run and never cleared.
	 */
	JSONArray  mTypeJsonArray = new JSONArray();
	JSONArray  mStyleJsonArray = new JSONArray();
	JSONArray  mSceneJsonArray = new JSONArray();
	CategoryTypeFragment mCategoryTypeFragment = null;
	CategoryStyleFragment mCategoryStyleFragment= null;
	CategorySceneFragment mCategorySceneFragment= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_find_categories);		
		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("分类");
		
		// 分别初始化 "类型", "风格", "场景" 三个部分的Fragment
		mCategoryTypeFragment = new CategoryTypeFragment();
		mCategoryStyleFragment = new CategoryStyleFragment();
		mCategorySceneFragment = new CategorySceneFragment();
		
		// 拿到JSONArray
		new FindCategoryTask(Find_CategoriesActivity.this) .execute();
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		
		mProgressDialog = DialogUtil.createLoadingDialog(this);
		mProgressDialog.show();

	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}
	
	private class FindCategoryTask extends AsyncT{

		public FindCategoryTask(Context context) {
			super(context);
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			// Empty keyword and filter arguments with a 0 to Integer.MAX_VALUE range ask for the
			// whole category table.
			return JNTV.queryWithKeyword("", "D_Category", "", "", 0, Integer.MAX_VALUE);
		}
		
		@Override
		public Object parseResultJSON(JSONObject r) {
			try {
				JSONArray jsonArray = r.getJSONObject("ResponseObject").getJSONArray("D_Category");
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject object= jsonArray.getJSONObject(i);
					// Rows whose SuperCategory is not 1, 2 or 3 are dropped; a row lacking the
					// field throws, and the catch keeps only the rows sorted before it.
					switch(object.getInt("SuperCategory")){
					case 1:
						mTypeJsonArray.put(object);
						break;
					case 2:
						mStyleJsonArray.put(object);
						break;
					case 3:
						mSceneJsonArray.put(object);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The sorted rows live in the three fields, so nothing needs to be returned.
			return null;
		}
		
		@SuppressLint("CommitTransaction")
		public void handleParsedResult(Object r) {
			// The dialog closes even if the activity is finishing, so it is not left open.
			if (mProgressDialog.isShowing())
				mProgressDialog.cancel();
			
			if(!Find_CategoriesActivity.this.isFinishing()){
				
				Bundle data0 = new Bundle();
				// Each fragment receives its rows as one JSON string under the key "jsonArray".
				data0.putString("jsonArray", mTypeJsonArray.toString());
				mCategoryTypeFragment.setArguments(data0);
				Bundle data1 = new Bundle();
				data1.putString("jsonArray", mStyleJsonArray.toString());
				mCategoryStyleFragment.setArguments(data1);
				Bundle data2 = new Bundle();
				data2.putString("jsonArray", mSceneJsonArray.toString());
				mCategorySceneFragment.setArguments(data2);

				// All three containers are replaced in a single transaction.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fl_leixing, mCategoryTypeFragment);
				ft.replace(R.id.fl_fengge, mCategoryStyleFragment);
				ft.replace(R.id.fl_changjing, mCategorySceneFragment);
				
				if (!Find_CategoriesActivity.this.isFinishing()) { // 如果Activity没被销毁
					// commitAllowingStateLoss lets the commit go through even after the activity's
					// state has been saved, where plain commit would throw.
					ft.commitAllowingStateLoss();
				}	
				
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}
		
		@Override
		public void afterAll() {}
	}
	
}
