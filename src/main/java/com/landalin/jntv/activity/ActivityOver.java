/*
 * Shows the details of a finished activity passed in as a JSON string under the "jsonObject"
 * extra, with a two-tab pager for results and review. The parsed object feeds the header, the tab
 * fragments, the comment, hotline and share actions, and the focus tasks. Focus works as a diff:
 * onResume asks the server whether the logged-in user already follows the activity and ticks the
 * box, the user may then toggle it, and onDestroy compares the final box state with that first
 * answer to insert a favor row or delete the stored one.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.QueryFocusT;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ShareUtil;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ActivityOver extends NoTitleFragmentActivity implements
		OnClickListener, OnCheckedChangeListener {

	/**
	 * The tab titles; their order fixes which fragment each pager position gets, and their count
	 * is the page count.
	 */
	private static final String[] CONTENT = new String[] { "比赛成绩", "精彩回顾",};
	private CheckBox mFocusCheckBox;
	private LoginUser mLoginUser;
	/**
	 * Reference time for formatting the release time, taken once when the activity is constructed.
	 */
	private Date mDate = new Date();
	private JSONObject mActivityObject;
	private ImageView mCover;
	/**
	 * Becomes true once the server has reported an existing focus during this activity's life, and
	 * stays true afterwards.
	 */
	private boolean INIT_FOCUS_STSTUS = false;
	/**
	 * The favor row returned by the focus query; its RowKey identifies the row to delete when the
	 * user unfollows.
	 */
	private JSONObject mFocusObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.activity_activity_sign_up_detail);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_broadcast).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_num1_title)).setText("已结束活动详情");

		// The whole activity record arrives serialized; every later handler reads from
		// mActivityObject.
		String dataSource = getIntent().getStringExtra("jsonObject");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(dataSource);
			mActivityObject = jsonObject;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ImageView channelIcon = (ImageView) findViewById(R.id.civ_user_icon);
		TextView name = (TextView) findViewById(R.id.tv_name);
		ImageView status = (ImageView) findViewById(R.id.iv_status);
		status.setImageResource(R.drawable.over_icon);
		mCover = (ImageView) findViewById(R.id.iv_cover);
		TextView time = (TextView) findViewById(R.id.tv_time);

		ImageLoader.getInstance().displayImage(
				Dynamic.getPhotoUrl(jsonObject.optString("F_CRUserIcon")),
				channelIcon, DisplayOptions.photoOpts());
		name.setText(jsonObject.optString("Name", "未知"));
		String timeString = jsonObject.optString("F_CRDATE");
		time.setText(Dynamic.formatReleaseTime(mDate, timeString));

		mFocusCheckBox = ((CheckBox) findViewById(R.id.ckbx_focus));
		mFocusCheckBox.setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);

		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on each resume so that a login made on another screen is seen when the user
		// returns.
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		if (!TextUtils.isEmpty(mLoginUser.getUserId())) {
			// 登录状态,查询当前活动的关注状态
			QueryFocusT focus = new QueryFocusT(getApplicationContext());
			focus.setCallBack(new CommonCallBack() {

				@Override
				public void onGetCorrectResult(JSONObject focusObject) {
					// Ticks the box only on the first answer, so that a later resume does not
					// re-tick a box the user has since unchecked.
					if (!INIT_FOCUS_STSTUS) {
						mFocusCheckBox.setChecked(true);
					}
					INIT_FOCUS_STSTUS = true;
					mFocusObject = focusObject;
				}
			});
			// Arguments are the user id and the activity's RowKey, in that order.
			focus.execute(mLoginUser.getUserId(),
					mActivityObject.optString("RowKey"));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		LoginUtils.loginToDo(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Focus changes are sent only here, and only for a logged-in user; toggling while logged
		// out sends nothing.
		if (LoginUtils.isSomeoneLogin(ActivityOver.this)) {
			// Follows if the server reported no focus and the box is now ticked; unfollows if it
			// reported a focus, the box is now clear, and the favor row is known. Any other
			// combination sends nothing.
			if (!INIT_FOCUS_STSTUS && mFocusCheckBox.isChecked()) {
				// focus
				new FocusT(getApplicationContext()).execute();
			} else if (INIT_FOCUS_STSTUS && !mFocusCheckBox.isChecked()
					&& mFocusObject != null) {
				// cancel focus
				new CommonDeleteTask().execute(mFocusObject
						.optString("RowKey"));
			}
		}
		// The tasks are started with the application context, so they do not depend on this
		// activity staying alive.
		super.onDestroy();
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 shows the results tab; any other position shows the review tab.
			return position == 0 ? new ActivityResultFragment(mActivityObject) : new ActivityReviewFragment(mActivityObject);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_comment:
			Intent intent = new Intent(this, PlayingCommentActivity.class);
			intent.putExtra("subject_id", mActivityObject.optString("RowKey"));
			intent.putExtra("publisher_id", mActivityObject.optString("F_CRUser"));
			intent.putExtra("comment_type",4);
			startActivity(intent);
			break;
		case R.id.tv_phone:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			final ArrayList<String> hotLines = new ArrayList<String>();
			// Collects HotLine1 and HotLine2 after trimming and drops empty ones: a blank HotLine1
			// and a HotLine2 of " 123 " give a one-item list holding "123".
			for (int i = 1; i <= 2; i++) {
				String key = "HotLine" + i;
				String hotLine = mActivityObject.optString(key).trim();
				if (!TextUtils.isEmpty(hotLine))
					hotLines.add(hotLine);
			}
			// With no usable hotline, no dialog appears and the tap does nothing.
			if (hotLines.size()>0) {
				final String[] hotLineArray = hotLines.toArray(new String[hotLines.size()]);
				b.setTitle("热线电话").setItems(hotLineArray,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										// ACTION_CALL dials at once rather than opening the
										// dialer, which needs the CALL_PHONE permission.
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
												+ hotLineArray[id]));
										startActivity(intent);
									}
								}).setCancelable(true).setNegativeButton(R.string.cancel, null).show();
			}
			break;
		case R.id.tv_share:
			String t1 = mActivityObject.optString("Name");
			String contentString = t1 + " 很不错哦，推荐你关注！ ";
			// The drawing cache must be on for getDrawingCache to return the cover bitmap, which
			// is then sent as bytes to the share screen.
			mCover.setDrawingCacheEnabled(true);
			Intent intent1 = new Intent(this, ShareListActivity.class);
			intent1.putExtra("shareType", "typeNoPlay");
			// 把bitmap转换成字节数组
			byte[] bitmapByte = ShareUtil.bmpToByteArray(
					mCover.getDrawingCache(), false);
			intent1.putExtra("bitmapInByte", bitmapByte);
			String iconPathString = Dynamic.getPhotoUrl(mActivityObject.optString("Icon",""));
			// Falls back to a fixed image URL when getPhotoUrl returns null for the activity icon.
			if(iconPathString!=null){
				intent1.putExtra("imageUrl",iconPathString);
			}else{
				intent1.putExtra("imageUrl", "http://g.hiphotos.baidu.com/image/pic/item/c2fdfc039245d688928e0339a0c27d1ed31b249a.jpg");
			}
			intent1.putExtra("title", mActivityObject.optString("Name"));
			intent1.putExtra("content", contentString);
			intent1.putExtra("redirectUrl", "http://www.audio-portal.example/");
			startActivity(intent1);
			// Turned off again after the intent is sent so that the cached bitmap is not kept.
			mCover.setDrawingCacheEnabled(false);
			break;
		}
	}

	/**
	 * Sends the follow request on a background task; only doRequest does any work.
	 */
	private class FocusT extends AsyncT {

		public FocusT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... parmas) {
			// Stays null if building the request JSON throws.
			JSONObject jsonData = null;
			try {
				LoginUser loginUser = ((JNTVApplication) getApplication())
						.getLoginUser();
				// The request has the shape {"D_ActivityFavor": {ActivityID, ActivityName,
				// F_CRUser, F_CRUserName}}, linking the activity's RowKey and name to the
				// logged-in user.
				JSONObject focus = new JSONObject();
				JSONObject row = new JSONObject();
				row.put("ActivityID",
						mActivityObject.optString("RowKey"));
				row.put("ActivityName", mActivityObject.optString("Name"));
				row.put("F_CRUser", loginUser.getUserId());
				row.put("F_CRUserName", loginUser.getUserName());
				focus.put("D_ActivityFavor", row);
				jsonData = JNTV.insertOrUpdate(focus);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonData;
		}

		@Override
		public void afterAll() {

		}

		@Override
		public Object parseResultJSON(JSONObject obj) {
			JSONObject jsonObject = null;
			// Looks up ResponseObject.D_ActivityFavor, but the method returns null whatever the
			// response holds.
			JSONObject response = obj.optJSONObject("ResponseObject");
			if (response != null) {
				jsonObject = response.optJSONObject("D_ActivityFavor");

			}
			return null;
		}

		@Override
		public void handleParsedResult(Object object) {

		}

		@Override
		public String getErrorMessage() {
			return null;
		}

	}

	/**
	 * Deletes one favor row by the RowKey passed as the first execute argument, which must be a
	 * String.
	 */
	private class CommonDeleteTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String rowKey = (String) params[0];
			// Removes the row from the D_ActivityFavor table in the background; the result is only
			// printed.
			Object obj = JNTV.delete("D_ActivityFavor", rowKey, false);
			return obj;
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("----------------result" + result);
		}
	}

}
