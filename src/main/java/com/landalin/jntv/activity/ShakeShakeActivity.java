/*
 * Runs a shake-to-discover screen: each shake reported by ShakeShake clears the last result, plays
 * a split-image animation and starts a GetRandomT request for the table picked in the radio group.
 * The result is shown only after both the animation has ended and a JSON result has arrived. Both
 * events send message 0 to mHandler, which checks two flags, so whichever arrives second triggers
 * the display. Tapping the shown result opens an album, anchor or player screen, depending on the
 * table.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.task.GetRandomT;
import com.landalin.jntv.view.ShakeShake;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 摇一摇，MVC的 C
 */
public class ShakeShakeActivity extends NoTitleActivity implements View.OnClickListener, ShakeShake.ShakeListener,
		RadioGroup.OnCheckedChangeListener, Animation.AnimationListener {
	private ImageView mResultIcon;
	private TextView mResultName;
	private ShakeShake mShakeShake;
	private RelativeLayout mShakeLayout, mImgUp, mImgDn;
	private TextView mTitle;
	private JSONObject mShakedObject;
	private ImageLoader mImageLoader;
	/**
	 * Table name passed to the request. It is changed by onCheckedChanged and also decides which
	 * JSON keys showShakeResult and onClick read.
	 */
	private String mSearchTable = "UserTable";
	/**
	 * Only the task referenced here may deliver a result. Tasks from earlier shakes, or any task
	 * after a category change sets this to null, are ignored in handleParsedResult.
	 */
	private ShakeShakeT mShakeTask;// 当前有效的请求

	/**
	 * In milliseconds: 10 * 1000 = 10000 ms, i.e. ten seconds.
	 */
	private final long TIME_OUT_SEC = 10 * 1000;

	private boolean mIsAnimEnd = false;// 动画只有一次，判断动画是否结束
	private boolean mIsGetResult = false;// 是否已拿到接口返回的结果

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If the result comes first, its message finds mIsAnimEnd false and does nothing; the
			// later animation-end message then finds both flags true and shows it. If the
			// animation ends first, the timeout is armed until the result arrives.
			if (mIsAnimEnd && !mIsGetResult) {
				// 动画已结束但结果未返回，开始计时超时
				mHandler.postDelayed(timeOutR, TIME_OUT_SEC);
			} else if (mIsAnimEnd && mIsGetResult) {
				// 当动画执行完毕并且已经拿到返回结果再执行显示
				resetProgressBar();
				showShakeResult();
			}
		};
	};


	/**
	 * Only removes pending timeOutR posts; it is called on display, on reset and by the timeout
	 * itself.
	 */
	public void resetProgressBar() {
		// 取消超时回调
		mHandler.removeCallbacks(timeOutR);
	}

	/**
	 * Only shows a toast and clears itself; the request keeps running, and its result still shows
	 * if mShakeTask still refers to it.
	 */
	private Runnable timeOutR = new Runnable() {
		@Override
		public void run() {
			// 超时
			Toast.makeText(ShakeShakeActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
			resetProgressBar();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before the layout, but it only listens once onResume registers it.
		mShakeShake = new ShakeShake(this);
		setContentView(R.layout.activity_shake_skake);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_class);
		rg.setOnCheckedChangeListener(this);
		mShakeLayout = (RelativeLayout) findViewById(R.id.rl_result);
		mShakeLayout.setOnClickListener(this);
		mResultIcon = (ImageView) findViewById(R.id.iv_icon);
		mResultName = (TextView) findViewById(R.id.tv_name);

		mImageLoader = ImageLoader.getInstance();

		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);


		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("摇一摇");

		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so shakes are handled only while the screen
		// is in the foreground.
		mShakeShake.register(this);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		mShakeShake.unregister();
	}

	@Override
	public void onShake() {
		// Clears both flags and any pending timeout first, so state left from a previous shake
		// cannot satisfy the display check.
		resetShake();
		startAnim();
		// Replacing the reference makes any earlier in-flight task stale.
		mShakeTask = new ShakeShakeT(this);
		mShakeTask.execute(mSearchTable);
	}

	private class ShakeShakeT extends GetRandomT {

		public ShakeShakeT(Context context) {
			super(context);
			
		}

		@Override
		public void afterAll() {
			// On failure the flags stay false, so nothing is displayed besides this toast.
			if (!isResultOK()) {
				// 获取结果失败时提示用户
				Toast.makeText(ShakeShakeActivity.this, " 摇一摇获取相关信息失败！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void handleParsedResult(Object result) {
			// The identity check drops results from superseded tasks; results that are not
			// JSONObjects are ignored as well.
			if (result != null && result instanceof JSONObject && this == mShakeTask) {
				mIsGetResult = true;
				JSONObject json = (JSONObject) result;
				mShakedObject = json;
				mHandler.sendEmptyMessage(0);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_result:
			// go to the activity
			switch (mSearchTable) {
			case "D_Album":
				Intent intent = new Intent(this, AlbumActivity.class);
				intent.putExtra("rowkey", mShakedObject.optString("RowKey"));
				intent.putExtra("title", mShakedObject.optString("Name"));
				intent.putExtra("creator", mShakedObject.optString("F_CRUser"));
				startActivity(intent);
				break;
			case "UserTable":
				Intent anyIntent = new Intent(this, AnchorActivity.class);
				anyIntent.putExtra("userId", mShakedObject.optString("UserId", ""));
				startActivity(anyIntent);
				break;
			case "D_Audio":
				// Wraps the JSON record as a Media and opens the player on it.
				Media m = Media.fromJSON(mShakedObject);
				schedulePlayLiveMedia(m);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	private void schedulePlayLiveMedia(Media media) {
		ArrayList<Media> mediadata = new ArrayList<Media>();
		Intent intent = new Intent();
		mediadata.add(media);
		intent.putExtra("media", mediadata);
		// A one-item list, so index 0 selects the only entry.
		intent.putExtra("index", 0);
		intent.setClass(this, PlayingNoLiveActivity.class);
		startActivity(intent);
	}

	public void showShakeResult() {
		mShakeLayout.setVisibility(View.VISIBLE);
		// Album and audio records use "Icon" and "Name", while user records use "Profile" and
		// "UserName"; a missing name falls back to the not_known string.
		switch (mSearchTable) {
		case "D_Album":
			mImageLoader.displayImage(
					Dynamic.getPhotoUrl(mShakedObject.optString("Icon", "")),
					mResultIcon, DisplayOptions.photoOpts());
			mResultName.setText(mShakedObject.optString("Name",
					getString(R.string.not_known)));
			break;
		case "UserTable":
			mImageLoader.displayImage(
					Dynamic.getPhotoUrl(mShakedObject.optString("Profile", "")),
					mResultIcon, DisplayOptions.photoOpts());
			mResultName.setText(mShakedObject.optString("UserName",
					getString(R.string.not_known)));
			break;
		case "D_Audio":
			mImageLoader.displayImage(
					Dynamic.getPhotoUrl(mShakedObject.optString("Icon", "")),
					mResultIcon, DisplayOptions.photoOpts());
			mResultName.setText(mShakedObject.optString("Name",
					getString(R.string.not_known)));
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses a visible result, and only leaves the screen when no result is
		// showing.
		if (mShakeLayout.getVisibility() == View.VISIBLE) {
			resetShake();
		} else {
			super.onBackPressed();
		}
	}

	public void resetShake() {
		mIsAnimEnd = false;
		// Resource id 0 clears the previous image.
		mResultIcon.setImageResource(0);
		mResultName.setText("");
		mShakeLayout.setVisibility(View.GONE);
		mIsGetResult = false;
		resetProgressBar();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		resetShake();
		// Nulling the task means a pending result for the old category is discarded when it
		// arrives.
		mShakeTask = null;
		switch (checkedId) {
		case R.id.rb_album:
			mSearchTable = "D_Album";
			break;
		case R.id.rb_anchor:
			mSearchTable = "UserTable";
			break;
		case R.id.rb_voice:
			mSearchTable = "D_Audio";
			break;

		// An unknown id leaves the previous table in place.
		default:
			break;
		}

	}

	public void startAnim() {
		upDownAnim(mImgUp);
		downUpAnim(mImgDn);
	}

	public void upDownAnim(View view) {
		Animation upAnim;
		Animation downAnim;

		upAnim = AnimationUtils.loadAnimation(this, R.anim.shake2top);
		downAnim = AnimationUtils.loadAnimation(this, R.anim.shake2bottom);
		// The second half starts after 500 ms, so the top image moves up and then back down.
		downAnim.setStartOffset(500);
		AnimationSet animSet;
		animSet = new AnimationSet(true);
		animSet.addAnimation(upAnim);
		animSet.addAnimation(downAnim);

		view.startAnimation(animSet);
	}

	public void downUpAnim(View view) {
		Animation upAnim;
		Animation downAnim;

		downAnim = AnimationUtils.loadAnimation(this, R.anim.shake2bottom);
		upAnim = AnimationUtils.loadAnimation(this, R.anim.shake2top);
		upAnim.setStartOffset(500);
		AnimationSet animSet;
		animSet = new AnimationSet(true);
		animSet.addAnimation(downAnim);
		animSet.addAnimation(upAnim);

		view.startAnimation(animSet);
		// Only the lower image's set gets the listener, so onAnimationEnd fires once per shake,
		// not twice.
		animSet.setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mIsAnimEnd = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Sends the same message as handleParsedResult, letting the handler decide whether to
		// display or to arm the timeout.
		mIsAnimEnd = true;
		mHandler.sendEmptyMessage(0);
	};

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
