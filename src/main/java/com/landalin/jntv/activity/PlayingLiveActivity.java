/*
 * Shows the live-broadcast playing screen: channel name, current program title and icon, up to two
 * anchors, and play/pause, hotline, comment, share and "more" actions. onCreate takes the media
 * from the intent, or else the controller's current media, and binds the audio service; a
 * successful connection posts WHAT_SERVICE_AVAILABLE so startPlay runs on the handler. onResume
 * reads an optional program JSON extra (review mode), registers as an audio player and for minute
 * ticks, then calls refreshUI; onPause undoes both registrations. In live mode refreshUI fetches
 * the program record through QueryCurrentProgramT, and player update() callbacks go through
 * mHandler back to refreshUI.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.ShareUtil;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.VLCCallbackTask;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 直播正在播放界面类
 */
public class PlayingLiveActivity extends NoTitleFragmentActivity
		implements View.OnClickListener, IAudioPlayer {

	private static final String TAG = "PlayingLiveActivity";

	/**
	 * Intent extra key holding a program as a JSON string; when it is present the screen runs in
	 * review mode.
	 */
	public static final String programObject = "program_object";

	private ImageLoader mImageLoader;

	private AudioServiceController mAudioController;
	/**
	 * Media to play and display: taken from the "media" parcelable extra, falling back to whatever
	 * the audio controller currently holds, so it may stay null.
	 */
	private Media mMediaTemp;
	/**
	 * Program record shown on screen; it comes from the intent extra in review mode or from
	 * QueryCurrentProgramT otherwise, and stays null until one of those succeeds.
	 */
	private JSONObject mNowProgram;
	private TextView mChannelName;
	private ImageView mProgramIcon;
	private TextView mProgramName;
	private ImageButton mPlayBtn;
	/**
	 * Set once onResume parses a program extra; refreshUI then shows that program instead of
	 * querying the server.
	 */
	private boolean isReivew = false;
	
	private LinearLayout mAnchorsArea;

	private RelativeLayout mRelativeLayout0;
	private ImageView mAnchorIcon0;
	private TextView mAnchorName0;
	private RelativeLayout mRelativeLayout1;
	private ImageView mAnchorIcon1;
	private TextView mAnchorName1;
	/**
	 * Rebuilt by initMoreDialog on every tap of the more button.
	 */
	private Dialog mMoreDialog;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		mImageLoader = ImageLoader.getInstance();

		Log.d(TAG, "onCreate");
		mAudioController = AudioServiceController.getInstance();
		mMediaTemp = (Media) getIntent().getParcelableExtra("media");
		// The fallback lets the screen open without a "media" extra and show the stream already
		// loaded in the controller.
		if (mMediaTemp == null) {
			mMediaTemp = mAudioController.getCurrentMedia();
		}

		setContentView(R.layout.activity_playing);

		findViewById(R.id.iv_back).setOnClickListener(this);

		findViewById(R.id.include_title).setBackgroundResource(
				R.drawable.bg_live_light);
		mChannelName = (TextView) findViewById(R.id.tv_num1_title);
		ImageView setAlarms = (ImageView) findViewById(R.id.tv_broadcast);
		setAlarms.setImageResource(R.drawable.ic_clock);
		// Colour 0 is fully transparent, so only the clock icon shows.
		setAlarms.setBackgroundColor(0);
		setAlarms.setOnClickListener(this);

		mAnchorsArea = (LinearLayout) findViewById(R.id.ll_anchors);

		mProgramIcon = (ImageView) findViewById(R.id.iv_media);
		mProgramName = (TextView) findViewById(R.id.tv_fm);

		mPlayBtn = (ImageButton) findViewById(R.id.btn_play_pause);
		mPlayBtn.setOnClickListener(this);
		findViewById(R.id.btn_hotline).setOnClickListener(this);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		
		// 设置音频管理
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// bind audio player service
		mAudioController.bindAudioService(this,
				new AudioServiceController.AudioServiceConnectionListener() {

					@Override
					public void onConnectionSuccess() {
						// Playback is deferred until the service is bound and then runs on the
						// handler's thread rather than inside the connection callback.
						mHandler.sendEmptyMessage(WHAT_SERVICE_AVAILABLE);
					}

					@Override
					public void onConnectionFailed() {

					}
				});

		mRelativeLayout0 = (RelativeLayout) findViewById(R.id.rl_anchor0);
		mAnchorIcon0 = (ImageView) findViewById(R.id.iv_anchor0);
		mAnchorName0 = (TextView) findViewById(R.id.tv_anchor0);

		mRelativeLayout1 = (RelativeLayout) findViewById(R.id.rl_anchor1);
		mAnchorIcon1 = (ImageView) findViewById(R.id.iv_anchor1);
		mAnchorName1 = (TextView) findViewById(R.id.tv_anchor1);

		// Anchor slots stay hidden until setAnchorMsg finds a director id for them.
		mRelativeLayout0.setVisibility(View.INVISIBLE);
		mRelativeLayout1.setVisibility(View.INVISIBLE);

		findViewById(R.id.rl_anchor0).setOnClickListener(this);
		findViewById(R.id.rl_anchor1).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");
		try {
			// Read on every resume; a parse failure only logs and leaves mNowProgram as it was.
			String programString = getIntent().getStringExtra(programObject);
			if (!TextUtils.isEmpty(programString)) {
				isReivew = true;
				mNowProgram = new JSONObject(programString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Registered here and removed in onPause, so update() callbacks arrive only while the
		// screen is in the foreground.
		mAudioController.addAudioPlayer(this);

		IntentFilter fi = new IntentFilter();
		fi.addAction(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK is delivered once a minute, giving a periodic refresh of the program
		// info.
		registerReceiver(mTimeTickReceiver, fi);
		
		// get changed message
		refreshUI();
	}

	/**
	 * Compares the media location with the controller's current one: if they differ, it loads a
	 * one-item list at index 0; if they match but playback is stopped, it resumes; if they match
	 * and it is already playing, or mMediaTemp is null, it does nothing.
	 */
	private void startPlay() {
		Log.d(TAG, "startPlay");
		if (mMediaTemp != null) {
			if (!mMediaTemp.getLocation().equals(
					mAudioController.getCurrentMediaLocation())) {
				Log.d(TAG, "startPlay -> new play");

				// The load is posted and wrapped in a VLCCallbackTask, whose run body replaces the
				// controller's playlist with just this media.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						new VLCCallbackTask(PlayingLiveActivity.this) {
							@Override
							public void run() {
								List<Media> listMedia = new ArrayList<Media>();
								listMedia.add(mMediaTemp);
								mAudioController.loadMedia(listMedia, 0, false);
							}
						}.execute();
					}
				});

			} else if (mMediaTemp.getLocation().equals(
					mAudioController.getCurrentMediaLocation())
					&& !mAudioController.isPlaying()) {
				Log.d(TAG, "startPlay -> resume play");
				mAudioController.play();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Must pair with registerReceiver in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mTimeTickReceiver);

		mAudioController.removeAudioPlayer(this);
	}

	/**
	 * Message codes handled by mHandler; they only need to be distinct.
	 */
	private static final int WHAT_SERVICE_AVAILABLE = 3;
	private static final int WHAT_UPDATE = 1;

	/**
	 * Created on the main thread, so its messages are handled on the UI looper and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SERVICE_AVAILABLE:
				startPlay();
				break;
			case WHAT_UPDATE:
				refreshUI();
				break;
			}
		}

	};

	private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action)) {
				refreshUI();
			}
		}
	};

	/**
	 * Review mode fills everything from mNowProgram plus the media's FM name. Live mode shows the
	 * media's title and channel and any cached program icon, and queries only when the media's
	 * program id is non-empty and differs from mNowProgram's RowKey. Example: id "A" with cached
	 * RowKey "A" skips the query; RowKey "B", or no cached program, starts
	 * QueryCurrentProgramT("A"). In both modes the play button icon follows isPlaying.
	 */
	private void refreshUI() {

		Log.d(TAG, "refreshUI");

		if (isReivew) {
			mChannelName.setText(mMediaTemp.getFM());
			mProgramName.setText(mNowProgram.optString("Name"));
			mImageLoader.displayImage(
					Dynamic.getPanURL(mNowProgram.optString("Icon")),
					mProgramIcon, DisplayOptions.imageOpts());
			setAnchorMsg();
		} else {

			if (mNowProgram != null) {
				mImageLoader.displayImage(
						Dynamic.getPanURL(mNowProgram.optString("Icon")),
						mProgramIcon, DisplayOptions.imageOpts());
			}

			if (mMediaTemp != null) {
				mChannelName.setText(mMediaTemp.getFM());
				mProgramName.setText(mMediaTemp.getTitle());

				String curProgramId = mMediaTemp.getProgramId();
				// With the default "", a program without a RowKey never matches a non-empty id.
				if (mNowProgram != null && mNowProgram.optString("RowKey", "")
						.equals(curProgramId)) {
					// skip
				} else if (!TextUtils.isEmpty(curProgramId)) {
					// Each tick repeats the query until a result with a matching RowKey has been
					// stored in mNowProgram.
					new QueryCurrentProgramT(this)
							.execute(mMediaTemp.getProgramId());
				}
			}

		}

		if (mAudioController.isPlaying()) {
			mPlayBtn.setImageResource(R.drawable.btn_live_pause);
		} else {
			mPlayBtn.setImageResource(R.drawable.btn_live_play);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_broadcast:
			Toast.makeText(this, "定时", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, ClockStopActivity.class));
			break;
		case R.id.btn_play_pause:
			// The button icon is not changed here; refreshUI sets it from isPlaying.
			if (mAudioController.isPlaying()) {
				mAudioController.pause();
			} else {
				mAudioController.play();
			}
			break;
		case R.id.rl_anchor0:
			// Opens the anchor page only when the program lists that director's id; otherwise a
			// toast is shown.
			if (mNowProgram != null
					&& !TextUtils.isEmpty(mNowProgram.optString("Director1Id"))) {
				Intent intent = new Intent(this, AnchorActivity.class);
				intent.putExtra("userId",
						mNowProgram.optString("Director1Id"));
				startActivity(intent);
			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "该频道中数据维护不全",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.rl_anchor1:
			if (mNowProgram != null
					&& !TextUtils.isEmpty(mNowProgram.optString("Director2Id"))) {
				Intent intent = new Intent(this, AnchorActivity.class);
				intent.putExtra("userId",
						mNowProgram.optString("Director2Id"));
				startActivity(intent);
			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "该频道中数据维护不全",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_hotline:
			if (mNowProgram != null) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				ArrayList<String> hotLines = new ArrayList<String>();
				// Collects HotLinePhone1 and HotLinePhone2, trimming them and dropping empty ones,
				// so the dialog lists zero to two numbers.
				for (int i = 1; i <= 2; ++i) {
					String key = "HotLinePhone" + i;
					String hotLine = mNowProgram.optString(key).trim();
					if (!TextUtils.isEmpty(hotLine)) {
						hotLines.add(hotLine);
					}
				}
				if (hotLines.size() > 0) {
					final String[] hotLineArray = hotLines
							.toArray(new String[hotLines.size()]);
					b.setTitle("热线电话")
							.setItems(hotLineArray,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// The tapped index maps straight into hotLineArray;
											// ACTION_CALL dials at once and needs the CALL_PHONE
											// permission.
											dialog.cancel();
											Intent intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:"
															+ hotLineArray[id]));
											startActivity(intent);
										}
									}).setCancelable(true)
							.setNegativeButton(R.string.cancel, null).show();
				} else {
					Toast.makeText(this, "无热线电话", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(JNTVApplication.getAppContext(),
						"该频道中CurrentProgramId没有维护！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_comment:
			// A loaded program is required, but the subject id sent is the media's audio id, with
			// comment_type 3.
			if (mNowProgram != null) {
				Intent intent = new Intent(this, PlayingCommentActivity.class);
				intent.putExtra("subject_id",
						mMediaTemp.getAudioId());
				intent.putExtra("comment_type", 3);
				startActivity(intent);
			} else {
				Toast.makeText(JNTVApplication.getAppContext(),
						"该频道中CurrentProgramId没有维护！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_share:
			if (mNowProgram != null) {
				String contentString = mNowProgram.optString("Name") + "节目很好听，快来听听吧！";

				// 获取bitmap图标
				byte[] bitmapByte = ShareUtil.bmpToByteArray(
						ShareUtil.drawableToBitmap(mProgramIcon.getDrawable()),
						false);
				ShareConstant.share2ThirdPlatformPlaying(this, bitmapByte,
						Dynamic.getPhotoUrl(mMediaTemp.getPictureUrl()),
						mProgramName.getText().toString(), contentString,
						"http://www.radio-share.example/",

						mMediaTemp.getLocation(), mChannelName.getText()
								.toString(),
						mNowProgram.optString("Director1Name"));
			} else {
				Toast.makeText(JNTVApplication.getAppContext(),
						"该频道中CurrentProgramId没有维护！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_more:
			initMoreDialog();
			mMoreDialog.show();
			break;
		}
	}

	/**
	 * Builds a translucent, cancelable dialog with menu list, channel detail, program detail, a
	 * hidden report button and cancel; each handler dismisses the dialog when it is done.
	 */
	public void initMoreDialog() {
		mMoreDialog = new Dialog(this, R.style.Translucent_NoTitle);
		View view = getLayoutInflater().inflate(
				R.layout.layout_play_live_more, null);
		mMoreDialog.setContentView(view);
		mMoreDialog.setCancelable(true);
		mMoreDialog.setCanceledOnTouchOutside(true);

		View bt1 = view.findViewById(R.id.btn_menu_list);
		View bt2 = view.findViewById(R.id.btn_channel_detail);
		View bt3 = view.findViewById(R.id.btn_program_detail);
		View bt4 = view.findViewById(R.id.btn_report);
		// 举报隐藏
		bt4.setVisibility(View.GONE);
		View bt5 = view.findViewById(R.id.btn_cancel);

		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mMediaTemp == null) {
					mMoreDialog.dismiss();
					return;
				}
				Intent intent = new Intent(PlayingLiveActivity.this,
						MenuActivity.class);
				intent.putExtra("mediaId",
						mMediaTemp.getAudioId());
				intent.putExtra("media", mMediaTemp);
				startActivity(intent);
				// Closes this screen after opening the menu, so pressing back from the menu does
				// not return here.
				finish();
				mMoreDialog.dismiss();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PlayingLiveActivity.this,
						ChannelDetailActivity.class);
				if (mMediaTemp == null) {
					mMoreDialog.dismiss();
					return;
				}
				String iconurl = mMediaTemp.getPictureUrl();
				String iconUrl = mMediaTemp.getNotes();
				intent.putExtra("iconurl", iconurl);
				intent.putExtra("iconUrl", iconUrl);
				// Channel detail sends the media's picture and notes with title "0"; program
				// detail sends the program's Icon and Notes under the same keys with title "1".
				intent.putExtra("title", "0");
				startActivity(intent);

				overridePendingTransition(com.king.photo.R.anim.activity_translate_in,
						com.king.photo.R.anim.activity_translate_out);
				mMoreDialog.dismiss();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PlayingLiveActivity.this,
						ChannelDetailActivity.class);
				String iconurl;
				String iconUrl;
				if (mNowProgram != null) {
					iconurl = mNowProgram.optString("Icon");
					iconUrl = mNowProgram.optString("Notes");
					intent.putExtra("iconurl", iconurl);
					intent.putExtra("title", "1");
					intent.putExtra("iconUrl", iconUrl);
					startActivity(intent);

					overridePendingTransition(com.king.photo.R.anim.activity_translate_in,
							com.king.photo.R.anim.activity_translate_out);
				} else {
					Toast.makeText(PlayingLiveActivity.this, "暂时没有相关信息!",
							Toast.LENGTH_SHORT).show();
				}

				mMoreDialog.dismiss();
			}
		});
		// add listener for report
		bt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mMediaTemp != null) {
					Intent intent = new Intent(PlayingLiveActivity.this,
							ReportActivity.class);
					intent.putExtra("media", mMediaTemp);
					startActivity(intent);
					overridePendingTransition(com.king.photo.R.anim.activity_translate_in,
							com.king.photo.R.anim.activity_translate_out);
				}
				mMoreDialog.dismiss();
			}
		});

		bt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMoreDialog.dismiss();
			}
		});
	}

	/**
	 * Shows each anchor slot only when its DirectorNId is non-empty and never hides a slot, so a
	 * slot stays visible after a later program lacks that director. Needs mNowProgram to be
	 * non-null.
	 */
	public void setAnchorMsg() {
		String anchor0 = mNowProgram.optString("Director1Id");
		if (!TextUtils.isEmpty(anchor0)) {
			mRelativeLayout0.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(
					Dynamic.getPhotoUrl(mNowProgram.optString("Director1Icon")),
					mAnchorIcon0, DisplayOptions.musicOpts());
			mAnchorName0.setText(mNowProgram.optString("Director1Name"));
		}
		String anchor1 = mNowProgram.optString("Director2Id");
		if (!TextUtils.isEmpty(anchor1)) {
			mRelativeLayout1.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(
					Dynamic.getPhotoUrl(mNowProgram.optString("Director2Icon")),
					mAnchorIcon1, DisplayOptions.imageOpts());
			mAnchorName1.setText(mNowProgram.optString("Director2Name"));
		}
	}
	
	/**
	 * Looks up a D_Program record by primary key, taking the program id from params[0].
	 * parseResultJSON unwraps ResponseObject.D_Program, and handleParsedResult stores a non-null
	 * result as mNowProgram and fills in the anchors; a null result leaves the state unchanged.
	 */
	private class QueryCurrentProgramT extends AsyncT {

		public QueryCurrentProgramT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryByPrimarykey("D_Program", (String) params[0]);
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result != null && result instanceof JSONObject) {
				mNowProgram = (JSONObject) result;
				setAnchorMsg();
			}
		}

		@Override
		public Object parseResultJSON(JSONObject jo) {
			JSONObject resObj = jo.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONObject("D_Program") : null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {

		}
	};

	@Override
	public void update() {
		mHandler.sendEmptyMessage(WHAT_UPDATE);
	}

	@Override
	public void updateProgress() {
		;
	}
}
