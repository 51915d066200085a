/*
 * Shows an album: its name from the intent, its creator and icon fetched by GetAlbumCreatorT, and
 * two pager tabs for the intro and the track listing. The subscribe state follows the same pattern
 * as the follow state elsewhere. onResume asks the server for an existing subscription and records
 * it. Clicking the checkbox only shows a toast. onStop compares the checkbox with the recorded
 * state, then inserts a subscription through ASubscribeT or deletes the stored record, and updates
 * INIT_FOCUS_STSTUS to match. mAgency binds the play-status image on resume and unbinds it on
 * stop.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AlbumSubscribeDeleteTask;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.QuerySubscribeT;
import com.landalin.jntv.task.SubscribeCallBack;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.ShareUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class AlbumActivity extends NoTitleFragmentActivity implements View.OnClickListener {
	private TextView mTitle;
	private TextView mName;// 创建者昵称
	private ImageView mPhoto;
	private ImageView mPlayStatus;

	/**
	 * Album row key, title and creator come from the intent extras "rowkey", "title" and
	 * "creator".
	 */
	private String mAlbumId;
	private String mAlbumName;
	private String mAlbumCreator;

	private CheckBox mGoodCheckBox;
	private CheckBox mSubscribeCheckBox;// 订阅
	/**
	 * Subscription record returned by QuerySubscribeT; onStop needs its RowKey to delete the
	 * subscription.
	 */
	private JSONObject mSubscribeObject;// 是否订阅过
	private JSONObject mAlbumObject;// 专辑信息
	private LoginUser mLoginUser;
	/**
	 * Whether a subscription is taken to exist on the server; onStop flips it after each insert or
	 * delete.
	 */
	private boolean INIT_FOCUS_STSTUS = false;// 初始订阅状态

	private AudioServiceViewAgency mAgency;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the tab indicator is inflated with this style.
		setTheme(R.style.StyledIndicators);

		mAgency = new AudioServiceViewAgency();

		mAlbumId = getIntent().getStringExtra("rowkey");
		mAlbumName = getIntent().getStringExtra("title");
		mAlbumCreator = getIntent().getStringExtra("creator");
		setContentView(R.layout.activity_album);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_album_name);
		mTitle.setText(mAlbumName);
		mPhoto = (ImageView) findViewById(R.id.civ_user_icon);
		mName = (TextView) findViewById(R.id.tv_nickname);
		findViewById(R.id.tv_nickname).setOnClickListener(this);
		findViewById(R.id.ckbox_good).setOnClickListener(this);
		findViewById(R.id.ckbox_subscribe).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_download).setOnClickListener(this);
		mGoodCheckBox = (CheckBox) findViewById(R.id.ckbox_good);
		mSubscribeCheckBox = (CheckBox) findViewById(R.id.ckbox_subscribe);

		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// With two fragments this opens on index 1, the listing tab.
		pager.setCurrentItem(adapter.getCount() - 1);

		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);

		// On success this fills in the creator name and icon and sets mAlbumObject.
		new GetAlbumCreatorT(this).execute(mAlbumId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ckbox_subscribe:
			// A user who is not logged in is sent to the login screen. For a logged-in user the
			// toast only reports the new checked state; the server change waits for onStop.
			if (!LoginUtils.isSomeoneLogin(AlbumActivity.this)) {
				AppUtils.startActivity(AlbumActivity.this, LoginActivity.class);
			} else {
				if (mSubscribeCheckBox.isChecked()) {
					Toast.makeText(this, "专辑订阅成功!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "专辑取消订阅成功!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_share:
			if (mAlbumObject == null) {
				break;
			}
			// Share text is the album name followed by a fixed invitation.
			String title = mAlbumName + "专辑很好听，快来听听吧！";
			Bitmap bitmap = ShareUtil.drawableToBitmap(mPhoto.getDrawable());
			byte[] thumb = ShareUtil.bmpToByteArray(bitmap, false);
			// mAlbumObject is only set once GetAlbumCreatorT succeeds; sharing before that
			// does nothing.
			String icon = Dynamic.formURL(mAlbumObject.optString("F_CRUserIcon"));
			ShareConstant.share2ThirdPlatformNoPlay(this, thumb, icon, mAlbumName, title, "http://www.radio-app.example/");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		if (LoginUtils.isSomeoneLogin(this)) {
			// An insert happens only with a non-empty album id, and a delete only with a stored
			// record; updating INIT_FOCUS_STSTUS keeps a later onStop from repeating the same
			// request.
			if (!INIT_FOCUS_STSTUS && mSubscribeCheckBox.isChecked()) {
				if (!TextUtils.isEmpty(mAlbumId)) {
					ASubscribeT subscribeT = new ASubscribeT(JNTVApplication.getAppContext());
					subscribeT.execute(mAlbumId, mLoginUser.getUserId());
					INIT_FOCUS_STSTUS = true;// 防止重复订阅
				}
			} else if (INIT_FOCUS_STSTUS && !mSubscribeCheckBox.isChecked() && mSubscribeObject != null) {
				// 取消订阅
				AlbumSubscribeDeleteTask delTask = new AlbumSubscribeDeleteTask();
				delTask.execute(mSubscribeObject.optString("RowKey"));
				INIT_FOCUS_STSTUS = false;
			}
		}
		super.onStop();
		// The audio binding is released after the superclass stop; onResume binds it again.
		mAgency.unbind();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAgency.bind(mPlayStatus);
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		// No query is made for a user without an id, so the box keeps whatever state it already
		// has.
		if (!TextUtils.isEmpty(mLoginUser.getUserId())) {
			QuerySubscribeT subscribe = new QuerySubscribeT(getApplicationContext());
			subscribe.setCallBack(new SubscribeCallBack() {
				@Override
				public void onGetCorrectResult(JSONObject subscribeObject) {
					// 有订阅图标
					mSubscribeCheckBox.setChecked(true);
					INIT_FOCUS_STSTUS = true;

					mSubscribeObject = subscribeObject;
				}
			});
			subscribe.execute(mLoginUser.getUserId(), mAlbumId);
		}

	}

	private class GetAlbumCreatorT extends AsyncT {

		public GetAlbumCreatorT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Fetches the D_Album row by the album row key given as the only parameter.
			return JNTV.queryByPrimarykey("D_Album", (String) params[0]);
		}

		@Override
		public void handleParsedResult(Object result) {
			if ((null != result) && (result instanceof JSONObject)) {
				// 返回创建人(用户名)和专辑图标
				JSONObject alubmObj = (JSONObject) result;
				mAlbumCreator = alubmObj.optString("F_CRUserName");
				mAlbumObject = alubmObj;
				mName.setText(mAlbumCreator);
				// The album icon is resolved to a URL and loaded into the creator photo view.
				ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(alubmObj.optString("Icon")), mPhoto, DisplayOptions.photoOpts());

			}
		}

		@Override
		public Object parseResultJSON(JSONObject response) {

			// Returns the D_Album object, or null when ResponseObject is missing.
			return response.optJSONObject("ResponseObject") != null ? response.optJSONObject("ResponseObject")
					.optJSONObject("D_Album") : null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}

	}

	private class ASubscribeT extends AsyncT {

		public ASubscribeT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Sends {"D_AlbumSubscribe": {"AlbumID": album, "F_CRUser": user}} and returns the
			// server's reply, or null when the JSON cannot be built.
			JSONObject asObj = null;
			try {
				asObj = new JSONObject();
				JSONObject rowsObj = new JSONObject();
				rowsObj.put("AlbumID", (String) params[0]);
				rowsObj.put("F_CRUser", (String) params[1]);
				asObj.put("D_AlbumSubscribe", rowsObj);
				asObj = JNTV.insertOrUpdate(asObj);

			} catch (JSONException e) {
				e.printStackTrace();
				asObj = null;
			}

			return asObj;
		}

		@Override
		public void handleParsedResult(Object result) {

		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// The reply is not parsed, so handleParsedResult receives nothing to act on.
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}

	private class GoogleMusicAdapter extends FragmentPagerAdapter {
		/**
		 * Titles are indexed in step with mFragments: intro first, then the listing.
		 */
		private final int[] FRAGMENT_TITLES = { R.string.simple_introduce, R.string.listing };

		private List<Fragment> mFragments = new ArrayList<Fragment>();

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
			// Both fragments share one Bundle holding the album id under "albumId".
			Bundle args = new Bundle();
			args.putString("albumId", mAlbumId);
			AlbumIntroFragment aif = new AlbumIntroFragment();
			aif.setArguments(args);
			mFragments.add(aif);
			AlbumListFragment alf = new AlbumListFragment();
			alf.setArguments(args);
			mFragments.add(alf);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(FRAGMENT_TITLES[position]);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
}
