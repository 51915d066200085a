/*
 * Shows a contest's details, including its cover, status icons, sign-up and contest date ranges,
 * and description, and lets the user follow it. The contest arrives as a JSON string in the
 * "jsonObject" intent extra. onResume asks whether the logged-in user already follows the contest
 * and ticks the box if so. onDestroy compares the box with that starting state and then creates or
 * deletes the follow record. The sign-up button hands the same JSON on to ActivitySignUp.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.ActivityFavorDeleteTask;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.FocusT;
import com.landalin.jntv.task.QueryFocusT;
import com.landalin.jntv.tool.ActivityTool;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignUpDetail extends NoTitleFragmentActivity implements View.OnClickListener{
	private JSONObject mActivityObject;
	
	private ImageView mCoverView;
	
	private CheckBox mFocusCheckBox;
	/**
	 * Set to true once QueryFocusT returns a record, meaning the contest was already followed when
	 * the screen opened.
	 */
	private boolean INIT_FOCUS_STSTUS=false;
	/**
	 * The follow record from that reply; onDestroy needs its RowKey to delete the follow.
	 */
	private JSONObject mFocusObject;
	
	private LoginUser mLoginUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_sign_up_detail);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_broadcast).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_num1_title)).setText("活动详情页面");
		
		String jsonObject = getIntent().getStringExtra("jsonObject");
		try {
			mActivityObject = new JSONObject(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ImageView newView = (ImageView) findViewById(R.id.iv_new);
		mCoverView = (ImageView) findViewById(R.id.iv_cover);
		ImageView channelIcon = (ImageView) findViewById(R.id.civ_user_icon);
		TextView nameView = (TextView) findViewById(R.id.tv_name);
		ImageView hotView = (ImageView) findViewById(R.id.iv_hot);
		ImageView statusView = (ImageView) findViewById(R.id.iv_status);
		TextView dateView = (TextView) findViewById(R.id.tv_time);
		// Cover, channel icon, name and date come from the contest object; the cover view is kept
		// in a field because sharing reads its drawable.
		ActivityTool.setActivityOtherMsg(mActivityObject, mCoverView, channelIcon, nameView,dateView);
		String flag = mActivityObject.optString("Status");
		//set status icon
		ActivityTool.setActivitySmallIcon(flag, statusView, hotView,newView);
		//日期
		TextView signUpTime = (TextView) findViewById(R.id.tv_signup_date);
		TextView matchTime = (TextView) findViewById(R.id.tv_match_date);
		// Each range is written as the start value, "至", three spaces and the end value, exactly
		// as the strings arrive.
		signUpTime.setText(mActivityObject.optString("SignUpStartTime")+" 至"+"   "+mActivityObject.optString("SignUpEndTime"));
		matchTime.setText(mActivityObject.optString("StartTime")+" 至"+"   "+mActivityObject.optString("EndTime"));
		//活动详情
		TextView activityDesc= (TextView) findViewById(R.id.tv_activity_description);
		// Lets a long description scroll inside its own TextView.
		activityDesc.setMovementMethod(new ScrollingMovementMethod());
		activityDesc.setText(mActivityObject.optString("Brief"));
		findViewById(R.id.iv_sign_up).setOnClickListener(this);
		mFocusCheckBox = (CheckBox) findViewById(R.id.ckbx_focus);
		mFocusCheckBox.setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		mLoginUser = ((JNTVApplication)getApplication()).getLoginUser();
		
		// The lookup only runs with a non-empty user id, so for a logged-out user the box stays as
		// the user left it.
		if(!TextUtils.isEmpty(mLoginUser.getUserId())){
			QueryFocusT focus = new QueryFocusT(getApplicationContext());
			focus.setCallBack(new CommonCallBack() {
				@Override
				public void onGetCorrectResult(final JSONObject response) {
					// Only the first successful reply ticks the box, so later resumes do not undo
					// the user's untick.
					if(!INIT_FOCUS_STSTUS){
						mFocusCheckBox.setChecked(true);
					}
					INIT_FOCUS_STSTUS=true;
					mFocusObject = response;
				}
			});
			focus.execute(mLoginUser.getUserId(),mActivityObject.optString("RowKey"));
		}
	}
	
	@Override
	protected void onDestroy() {
		if(LoginUtils.isSomeoneLogin(this)){
			// Nothing is sent while the screen is open, only here. A box ticked during this visit
			// creates the follow, and an untick of a followed contest deletes the saved record.
			// Any other combination sends nothing.
			if(!INIT_FOCUS_STSTUS&&mFocusCheckBox.isChecked()){
				new FocusT(getApplicationContext()).execute(mLoginUser.getUserId(),mLoginUser.getUserName(),mActivityObject);
			}else if(INIT_FOCUS_STSTUS&&!mFocusCheckBox.isChecked()&&mFocusObject!=null){
				new ActivityFavorDeleteTask().execute(mFocusObject.optString("RowKey"));
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_sign_up:
			Intent intent = new Intent(this, ActivitySignUp.class);
			intent.putExtra("jsonObject", mActivityObject.toString());
			startActivity(intent);
			break;
		case R.id.ckbx_focus:
			// Only runs the login check; the box toggles itself, and onDestroy sends the result.
			LoginUtils.loginToDo(getApplicationContext());
			break;
		case R.id.tv_share:
			ActivityTool.share(this,FileUtil.drawableToBitmap(mCoverView.getDrawable()),mActivityObject);
			break;
		case R.id.tv_comment:
			ActivityTool.comment(this, mActivityObject);
			break;
		case R.id.tv_phone:
			ActivityTool.callPhone(this, mActivityObject);
			break;
			default:
				break;
		}
	}

}
