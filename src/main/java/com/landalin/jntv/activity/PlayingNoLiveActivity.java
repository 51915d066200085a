/*
 * Plays an on-demand audio list through the shared AudioServiceController and shows the current
 * track, its anchor, its like count and the user's favorite state. onCreate takes the list and
 * start index from the intent, or rebuilds them from the controller when none is passed, then
 * binds the audio service; a successful connection posts MESSAGE_SERVICE_READY so startPlay runs
 * through mHandler. While resumed the activity is registered as an IAudioPlayer, and the
 * controller's update and updateProgress callbacks become handler messages that drive refreshUI
 * and refreshProgress. refreshUI starts AsyncT subclasses that fill mFavorRowKey, mAnchorObj,
 * mAudioJson and the like count, which the click handlers read later. A separately bound download
 * service supplies mDownloadBinder to the download button.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.DeleteByPrimaryKey;
import com.landalin.jntv.task.GoodAndCommentTask;
import com.landalin.jntv.task.QueryGoodT;
import com.landalin.jntv.task.UpdateCountT;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.ShareUtil;
import com.landalin.jntv.view.CircleImageView;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;
import org.videolan.vlc.VLCCallbackTask;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public class PlayingNoLiveActivity extends NoTitleFragmentActivity implements
		View.OnClickListener, IAudioPlayer {

	private final String TAG = "PlayingNoLiveActivity";
	
	/**
	 * Message codes handled by mHandler; each one maps to a single UI method.
	 */
	private final static int MESSAGE_SERVICE_READY = 1;
	private final static int MESSAGE_UPDATE = 2;
	private final static int MESSAGE_UPDATE_PROGRESS = 3;

	private AudioServiceController mAudioController;
	private ArrayList<Media> mMediaList;
	/**
	 * Position in mMediaList to play, from the "index" extra or from the controller's list entry
	 * whose location matches the current location.
	 */
	private int index;

	private MyServiceConnection mServiceConnection;
	private DownloadService.DownloadBinder mDownloadBinder;
	/**
	 * Built while the activity is constructed, so its messages run on that thread's looper;
	 * service and player callbacks only post codes here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_SERVICE_READY:
				startPlay();
				break;
			case MESSAGE_UPDATE:
				refreshUI();
				break;
			case MESSAGE_UPDATE_PROGRESS:
				refreshProgress();
				break;
			}
		};
	};

	private Media mMedia;
	/**
	 * Taken in onCreate from the first media's album id and artist id; tv_comment sends them as
	 * subject and publisher only when mMedia is null.
	 */
	String mInitAudioId = null;
	String mInitAristId = null;
	/**
	 * Seek position from the "lastPlayed" extra; startPlay applies it only when it is positive and
	 * a new play is loaded.
	 */
	private int mLastPlayed;
	/**
	 * The media chosen in onCreate; play/pause copies it back into mMedia to restart playback when
	 * the controller has no current media.
	 */
	private Media mCopyMedia;
	
	private TextView mTitle;
	private CircleImageView mIcon;
	private ImageView mIsFavor;
	private ImageView mAnchorPhoto;
	private TextView mAnchorName;
	private TextView mGoodTextView;
	private SeekBar mSeekBar;
	/**
	 * Only user drags seek the player; refreshProgress also calls setProgress, which reports
	 * fromUser false and so causes no seek loop.
	 */
	SeekBar.OnSeekBarChangeListener mTimelineListner = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar sb) {
		}

		public void onStartTrackingTouch(SeekBar sb) {
		}

		@Override
		public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
			if (fromUser)
				mAudioController.setTime(progress);
		}
	};
	private TextView mCollapseTime;
	private TextView mTotalTime;
	private ImageButton mPreviousBtn;
	private ImageButton mPlayPauseBtn;
	private ImageButton mNextBtn;

	private LoginUser mLoginUser;
	/**
	 * Three states: null means favor status is unknown and favorAudio ignores clicks, "" means not
	 * favored, and any other value is the row key of the favor record to delete.
	 */
	private String mFavorRowKey;
	
	private JSONObject mMediaObj;
	private JSONObject mAudioJson;
	private JSONObject mAnchorObj;
	/**
	 * Compared in QueryAnchorT and QueryAudioT to skip repeat lookups; while null, every non-empty
	 * id is queried.
	 */
	private String mLastAnchorId;
	private String mLastAudioId;
	/**
	 * The current user's like record for this audio, or null when not liked; its RowKey is what
	 * the unlike branch deletes.
	 */
	private JSONObject mGoodObject;
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		mAudioController = AudioServiceController.getInstance();

		// A list passed in the intent wins; otherwise the list and index come from whatever the
		// controller is already playing.
		mMediaList = getIntent().getParcelableArrayListExtra("media");
		index = getIntent().getIntExtra("index", 0);

		if (mMediaList == null) {
			String path = mAudioController.getCurrentMediaLocation();
			List<Media> list = mAudioController.getCurrentMediaList();
			mMediaList = new ArrayList<Media>();
			// The controller's list is copied and index moves to the entry whose location equals
			// the current one; if several match, the last wins, and if none match, index keeps the
			// extra or 0. Example: a three-item list whose item 1 has the current path gives index
			// 1.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getLocation().equals(path)) {
						index = i;
					}
					mMediaList.add(list.get(i));
				}
			}
		}
		mMedia = mMediaList.get(index);
		// A null slot in the list falls back to the controller's current media.
		if (mMedia == null) {
			mMedia = mAudioController.getCurrentMedia();
		}
		mCopyMedia = mMedia;
		mInitAudioId = mMedia.getAlbumId();
		mInitAristId = mMedia.getArtistId();

		mLastPlayed = getIntent().getIntExtra("lastPlayed", 0);

		setContentView(R.layout.activity_playing_no_live);
		bindViews();
		// Lets the volume keys change the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 绑定service
		mAudioController.bindAudioService(this, new AudioServiceController.AudioServiceConnectionListener(){
			@Override
			public void onConnectionSuccess() {
				// Only a message is sent here, so startPlay runs through mHandler rather than
				// inside the connection callback.
				mHandler.sendEmptyMessage(MESSAGE_SERVICE_READY);
			}
			@Override
			public void onConnectionFailed() {
				
			}});
		
		// 绑定下载服务
		Intent service = new Intent(PlayingNoLiveActivity.this, DownloadService.class);
		mServiceConnection = new MyServiceConnection();
		// Bound with the application context because onDestroy unbinds through the same context.
		JNTVApplication.getAppContext().bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		// 获取audioplayer接口更新ui
		mAudioController.addAudioPlayer(this);
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		// The like state is queried only when the logged-in user has a non-empty id.
		if(!TextUtils.isEmpty(mLoginUser.getUserId())){
			queryGood(mLoginUser.getUserId());
		}
	}

	/**
	 * Sets mGoodObject and the checked icon only when the task reports a correct result; otherwise
	 * the like state is left as it is.
	 */
	private void queryGood(String userId) {
		QueryGoodT good = new QueryGoodT(getApplicationContext());
		good.setCallBack(new CommonCallBack() {
			public void onGetCorrectResult(JSONObject resultObject) {
				mGoodObject = resultObject;
				// 已赞，显示选中图标
				mGoodTextView.setBackgroundResource(R.drawable.playondemand_like_checked);
			}
		});
		good.execute(userId, mMedia.getAudioId());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止接收播放器的ui更新
		mAudioController.removeAudioPlayer(this);
	}

	private void bindViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_set_alarm).setOnClickListener(this);
		mIcon = (CircleImageView) findViewById(R.id.civ_user_icon);
		findViewById(R.id.iv_download).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		mIsFavor = (ImageView) findViewById(R.id.iv_love);
		mIsFavor.setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
		
		mAnchorPhoto = (ImageView) findViewById(R.id.iv_anchor_photo);
		mAnchorName = (TextView) findViewById(R.id.tv_anchor_name);
		mGoodTextView = (TextView) findViewById(R.id.tv_num_love);
		mGoodTextView.setOnClickListener(this);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(mTimelineListner);
		mCollapseTime = (TextView) findViewById(R.id.tv_collapse_time);
		mTotalTime = (TextView) findViewById(R.id.tv_total_time);
		mPreviousBtn = (ImageButton) findViewById(R.id.btn_previous);
		mPreviousBtn.setOnClickListener(this);
		mPlayPauseBtn = (ImageButton) findViewById(R.id.btn_play_pause);
		mPlayPauseBtn.setOnClickListener(this);
		mNextBtn = (ImageButton) findViewById(R.id.btn_next);
		mNextBtn.setOnClickListener(this);
		
		findViewById(R.id.tv_tran).setOnClickListener(this);;
		findViewById(R.id.tv_more).setOnClickListener(this);
	}

	private void startPlay() {
		Log.d(TAG, "startPlay");
		// 点击列表后进入播放页面
		if (mMedia != null) {
			String mediaUrl = mMedia.getLocation();
			System.out.println("----------------------playing url--" + mediaUrl);

			// 开启一个新的播放
			if (!mediaUrl.equals(mAudioController.getCurrentMediaLocation())) {
				Log.d(TAG, "startPlay -> new play");
				// Posted so the VLCCallbackTask is started from a later handler message instead of
				// inside this call.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						new VLCCallbackTask(PlayingNoLiveActivity.this) {
							@Override
							public void run() {
								// The whole list is loaded starting at index, so the controller's
								// previous and next can step through the other items.
								mAudioController.loadMedia(mMediaList, index,
										false);
								if (mLastPlayed > 0) {
									mAudioController.setTime(mLastPlayed);
								}
								
								//记录本地播放记录
								LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
								if(user != null){
									DBPlayRecord db = new DBPlayRecord(PlayingNoLiveActivity.this, user.getUserId());
									db.insert(mMediaList.get(index), "");
								}
								
								//播放次数+1
								new UpdateCountT(PlayingNoLiveActivity.this).execute("D_Audio", mMediaList.get(index).getAudioId(), "PlayTimes");
							}
						}.execute();
					}
				});
			}
			// 恢复最后一次播放，并开始
			else if (mediaUrl.equals(mAudioController.getCurrentMediaLocation())
					&& !mAudioController.isPlaying()) {
				Log.d(TAG, "startPlay -> resume play");
				mAudioController.play();
			}
		}
	}
	
	/**
	 * Prefers the controller's current media so next and previous are reflected, falling back to
	 * mMedia when the controller has none.
	 */
	private Media getCurrentMedia() {
		Media media = mAudioController.getCurrentMedia();
		if (media == null) {
			media = mMedia;
		}
		return media;
	}

	private void refreshUI() {
		Log.d(TAG, "refreshUI");
		// The previous media is kept to detect a track change since the last refresh.
		Media previous = mMedia;
		mMedia = getCurrentMedia();
		if (mMedia != null) {
			// After a switch to a different audio id, favor and like state belong to the old
			// track, so both are reset before re-querying; mFavorRowKey set to null makes the
			// favor query below run.
			if (previous != null && !TextUtils.equals(previous.getAudioId(), mMedia.getAudioId())) {
				// 切换了声音，重新查询收藏和点赞状态
				mFavorRowKey = null;
				refreshFavorState();
				mGoodObject = null;
				mGoodTextView.setBackgroundResource(R.drawable.playondemand_like_normal);
				if (LoginUtils.isSomeoneLogin(this)) {
					queryGood(((JNTVApplication) getApplication()).getLoginUser().getUserId());
				}
			}
			mTitle.setText(mMedia.getTitle());

			// 图片
			ImageLoader.getInstance().displayImage(mMedia.getPictureUrl(),mIcon, DisplayOptions.imageOpts());
			
			// 收藏
			if(mFavorRowKey == null && LoginUtils.isSomeoneLogin(this)){
				// The favor button stays disabled until QueryFavorAudioT's afterAll calls
				// refreshFavorState.
				mIsFavor.setEnabled(false);
				LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
				new QueryFavorAudioT(this).execute(user.getUserId(), mMedia.getAudioId());
			}
			
			// Both lookups start on every refresh; their doRequest skips only an empty id or one
			// equal to the last id.
			new QueryAnchorT(this).execute(mMedia.getArtistId());
			new QueryAudioT(this).execute(mMedia.getAudioId());
		}

		if (mAudioController.isPlaying()) {
			mPlayPauseBtn.setImageResource(R.drawable.ic_btn_pause);
		} else {
			mPlayPauseBtn.setImageResource(R.drawable.ic_btn_play);
		}
	}

	private void refreshProgress() {
		int progress = mAudioController.getTime();
		int max = mAudioController.getLength();
		// A time of -1 is treated as having no position: zero elapsed time is shown and the bar is
		// filled. Otherwise, a time of 65000 and a length of 180000 set the bar's max to 180000
		// and its progress to 65000, both in milliseconds.
		if (progress != -1) {
			mCollapseTime.setText(Util.millisToString(progress));
			mTotalTime.setText(Util.millisToString(max));
			mSeekBar.setMax(max);
			mSeekBar.setProgress(progress);
		} else {
			mCollapseTime.setText("00:00");
			mSeekBar.setProgress(mSeekBar.getMax());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_share:
			// The share text is built from the anchor name shown on screen, so it is empty until
			// QueryAnchorT has filled it.
			String contentString = mAnchorName.getText()
					.toString()
					+ "分享了很好听的歌，快来听听吧！";
			Intent shareIntent = new Intent(this, ShareListActivity.class);
			shareIntent.putExtra("shareType", "typePlay");
			// The thumbnail comes from whatever drawable the icon view shows at that moment,
			// turned into a byte array.
			Bitmap bmp = ShareUtil.drawableToBitmap(mIcon.getDrawable());
			byte[] thumb = ShareUtil.bmpToByteArray(bmp, false);
			ShareConstant.share2ThirdPlatformPlaying(this, thumb, Dynamic.getPhotoUrl(mMedia.getPictureUrl()),
					mTitle.getText().toString(), contentString, "http://www.audio-share.example/",
					mMedia.getLocation(),mTitle.getText().toString(),mAnchorName.getText().toString());
			break;
		case R.id.btn_play_pause:
			if (mAudioController.isPlaying()) {
				mAudioController.pause();
			} else {
				mAudioController.play();
				// If the controller still has no current media after play, nothing is loaded, so
				// the media from onCreate is restored and loaded again through startPlay.
				if (mAudioController.getCurrentMedia() == null) {
					mMedia = mCopyMedia;
					startPlay();
				}
			}
			break;
		case R.id.btn_set_alarm:
			Toast.makeText(this, "定时", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, ClockStopActivity.class));
			break;
		case R.id.iv_download://下载到本地
			String audioTitle = mTitle.getText().toString();
			// An empty title is replaced by a placeholder before downloading.
			if(TextUtils.isEmpty(audioTitle))
				audioTitle = "未知";
				// The download needs mAudioJson from QueryAudioT, which is passed as a string with
				// the location, id and title.
				if(mAudioJson!=null){
					mDownloadBinder.downloadFile(mMedia.getLocation(),mMedia.getAudioId(),audioTitle,mAudioJson.toString());
				}else{
					Toast.makeText(this, "尚未获取到数据，请稍后!", Toast.LENGTH_SHORT).show();
				}
			break;
		case R.id.iv_love:
			if (!LoginUtils.isSomeoneLogin(this)) {
				AppUtils.startActivity(this, LoginActivity.class);
			} else {
				// Disabled until FavorAudioT or UnfavorT re-enables it, to prevent double submits.
				// The early return in favorAudio re-enables it at once.
				mIsFavor.setEnabled(false);
				favorAudio();
			}
			break;
		case R.id.btn_previous:
			// refreshUI runs right away so the title, icon and lookups follow the new track.
			if (mAudioController.hasPrevious()) {
				mAudioController.previous();
				refreshUI();
			} else {
				Toast.makeText(this, "已是第一首", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_next:
			if (mAudioController.hasNext()) {
				mAudioController.next();
				refreshUI();
			} else {
				Toast.makeText(this, "已是最后一首", Toast.LENGTH_SHORT).show();
			}
			break;
		//点赞或取消点赞
		case R.id.tv_num_love:
			if (!LoginUtils.isSomeoneLogin(this)) {
				AppUtils.startActivity(this, LoginActivity.class);
			} else {
				// Liking needs the anchor record because the like carries the anchor's RowKey,
				// name and profile; the icon and count change at once, and the view stays
				// unclickable until the task's callback stores the new record.
				if(mGoodObject == null && mMedia != null && mAnchorObj != null){
					LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
					mGoodTextView.setClickable(false);
					mGoodTextView.setBackgroundResource(R.drawable.playondemand_like_checked);
					GoodAndCommentTask goodTask = new GoodAndCommentTask(JNTVApplication.getAppContext());
					goodTask.setCallBack(new CommonCallBack() {
						@Override
						public void onGetCorrectResult(JSONObject obj) {
							mGoodTextView.setClickable(true);
							mGoodObject = obj;
						}
					});
					goodTask.execute(mMedia.getAudioId(), mMedia.getTitle(), mMedia.getPictureUrl(),
							user.getUserId(), user.getUserName(), user.getUserPhoto(), mAnchorObj.optString("RowKey"),
							mAnchorObj.optString("UserName"), 
							mAnchorObj.optString("Profile"), "2", "1");
					// The count is read back from the view and raised by one, so "12" becomes "13"
					// and an empty text counts as 0 and becomes "1".
					String zanNumString = mGoodTextView.getText().toString();
					if(TextUtils.isEmpty(zanNumString)){
						zanNumString = "0";
					}
					int zanCount = Integer.parseInt(zanNumString);
					String zanStr = String.valueOf(zanCount+1);
					mGoodTextView.setText(zanStr);
				}else if(mGoodObject != null){
					// Unliking also updates the view before the server answers, so "12" becomes
					// "11", and the record is cleared only when the delete succeeds.
					mGoodTextView.setClickable(false);
					mGoodTextView.setBackgroundResource(R.drawable.playondemand_like_normal);
					String zanNumString = mGoodTextView.getText().toString();
					if(TextUtils.isEmpty(zanNumString)){
						zanNumString = "0";
					}
					int zanCount = Integer.parseInt(zanNumString);
					String zanStr = String.valueOf(zanCount-1);
					mGoodTextView.setText(zanStr);
					//移除点赞
					DeleteByPrimaryKey deleteTask = new DeleteByPrimaryKey(getApplicationContext());
					deleteTask.setCallBack(new CommonCallBack() {
						@Override
						public void onGetCorrectResult(JSONObject obj) {
							mGoodObject = null;
							mGoodTextView.setClickable(true);
						}
					});
					// The like is stored as a D_Comment row and is deleted by the RowKey of the
					// saved record.
					deleteTask.execute("D_Comment", mGoodObject.optString("RowKey"));
				}
			}
			break;
		case R.id.tv_tran:
			if (!LoginUtils.isSomeoneLogin(this)) {
				AppUtils.startActivity(this, LoginActivity.class);
			} else {
				Media m = getCurrentMedia();
				// Sharing to news requires a current media with an audio id.
				if (m != null && m.getAudioId() != null) {
					new ReleaseAudioNewsT(this).execute(m);
				}
			}
			break;
		case R.id.tv_comment:
			Intent intent = new Intent(this,PlayingCommentActivity.class);
			if(mMedia != null){
				intent.putExtra("publisher_id", mMedia.getArtistId());
				intent.putExtra("subject_id", mMedia.getAudioId());
			}else{
				intent.putExtra("publisher_id", mInitAristId);
				intent.putExtra("subject_id", mInitAudioId);
			}
			// comment_type 2 is sent with each comment request from this screen.
			intent.putExtra("comment_type", 2);
			startActivity(intent);
			break;
		case R.id.tv_more:
			popMore();
			break;
		}
	}
	
	/**
	 * Decides between adding and removing the favor from mFavorRowKey; a null key means status is
	 * still unknown, so the click only re-enables the button.
	 */
	private void favorAudio() {
		if (mMedia == null || mFavorRowKey == null) {
			mIsFavor.setEnabled(true);
			return;
		}
		
		// An empty key means not favored, so a D_AudioFavor record is inserted; otherwise the
		// saved row key is deleted.
		if (TextUtils.isEmpty(mFavorRowKey)) {
			JSONObject insertObj = new JSONObject();
			try {
				JSONObject af = new JSONObject();
				af.put("AudioID", mMedia.getAudioId());
				af.put("AudioName", mMedia.getTitle());
				af.put("AudioCRUser", mMedia.getArtistId());
				af.put("AudioCRUserName", mMedia.getArtist());
				af.put("F_CRUser", ((JNTVApplication)getApplication()).getLoginUser().getUserId());
				
				insertObj.put("D_AudioFavor", af);			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			new FavorAudioT(this).execute(insertObj);
		} else {
			new UnfavorT(this).execute(mFavorRowKey);
		}

	}
	
	/**
	 * Item positions matter: 0 opens the album, 1 opens audio details, 2 opens reporting.
	 */
	private void popMore() {
		final String[] MORE_ITEMS = new String[]{ "查看所属专辑", "查看声音详情", "举报", };
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(MORE_ITEMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					Media currentMedia = mMedia;
					if(currentMedia != null){
						String albumId = currentMedia.getAlbumId();
						String albumName = currentMedia.getAlbum();
						String creator = currentMedia.getArtistId();
						
						// The album screen opens only when the media carries an album id;
						// otherwise a toast is shown.
						if(!TextUtils.isEmpty(albumId)){
							Intent intent = new Intent(PlayingNoLiveActivity.this, AlbumActivity.class);
							intent.putExtra("rowkey", albumId);
							intent.putExtra("title", albumName);
							intent.putExtra("creator", creator);
							startActivity(intent);
						}else{
							Toast.makeText(JNTVApplication.getAppContext(), "无专辑信息", Toast.LENGTH_SHORT).show();
						}
					}
				}else if(which == 1){
					Media m = getCurrentMedia();
					if (m != null) {
						Intent intent = new Intent(PlayingNoLiveActivity.this, AudioDetailActivity.class);
						intent.putExtra("audio_id", m.getAudioId());
						startActivity(intent);
					}
				}else if(which == 2){
					// Reporting requires a logged-in user; otherwise the login screen opens.
					if(!LoginUtils.isSomeoneLogin(PlayingNoLiveActivity.this)){
						AppUtils.startActivity(PlayingNoLiveActivity.this, LoginActivity.class);
						return;
					}else if(mMedia != null){
						Intent intent = new Intent(PlayingNoLiveActivity.this, ReportActivity.class);
						intent.putExtra("media", mMedia);
						startActivity(intent);
					}
				}
				
				dialog.dismiss();
			}
		});
		b.setCancelable(true).show();
	}

	/**
	 * Deletes the D_AudioFavor row whose key is passed as the first parameter.
	 */
	private class UnfavorT extends AsyncT {

		public UnfavorT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String rowkey = (String) params[0];
			return JNTV.delete("D_AudioFavor", rowkey, false);
		}

		@Override
		public void handleParsedResult(Object r) {
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// An empty key marks the audio as not favored, so the next click inserts again.
			mFavorRowKey = "";
			Toast.makeText(JNTVApplication.getAppContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
			mIsFavor.setEnabled(true);
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// Runs refreshFavorState after the request, which re-enables the button and sets the
			// icon from the key.
			refreshFavorState();
		}
	}

	@Override
	public void update() {
		// Player callbacks only post message codes; the real UI work happens in refreshUI and
		// refreshProgress through mHandler.
		mHandler.sendEmptyMessage(MESSAGE_UPDATE);
	}

	@Override
	public void updateProgress() {
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
	}

	// 该声音是否被当前用户收藏过
	private class QueryFavorAudioT extends AsyncT{

		public QueryFavorAudioT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String userId = (String) params[0];
			String audioId = (String) params[1];
			
			JSONObject and = new JSONObject();
			
			try{
				JSONArray array = new JSONArray();
				
				JSONObject user = new JSONObject();
				user.put("column", "F_CRUser");
				user.put("value", userId);
				user.put("operation", "1");
				array.put(user);
				
				JSONObject topic = new JSONObject();
				topic.put("column", "AudioID");
				topic.put("value", audioId);
				topic.put("operation", "1");
				array.put(topic);
				
				and.put("and", array);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			return JNTV.queryCommonComplex("D_AudioFavor", and.toString(), 
					"", "", 0, 1);
		}

		@Override
		public void handleParsedResult(Object r) {
			
		}
		
		@Override
		public Object parseResultJSON(JSONObject r) {
			// The RowKey of the first matching row becomes the favor key; no rows, or no
			// ResponseObject, give "" so the status is known to be not favored.
			JSONObject jsonObj = r.optJSONObject("ResponseObject");
			if(jsonObj != null){
				JSONArray array = jsonObj.optJSONArray("D_AudioFavor");
				
				if(array != null && array.length() > 0){
					JSONObject obj = array.optJSONObject(0);
					
					mFavorRowKey = obj.optString("RowKey");
					return null;
				}
			}
			mFavorRowKey = "";
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}
		
		@Override
		public void afterAll() {
			refreshFavorState();
		}
	}
	
	private class FavorAudioT extends AsyncT{

		public FavorAudioT(Context context) {
			super(context);
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			// The parameter is the wrapper built in favorAudio, holding the D_AudioFavor object
			// under that key.
			return JNTV.insertOrUpdate((JSONObject) params[0]);
		}
		
		@Override
		public void handleParsedResult(Object r) {
		}
		
		@Override
		public Object parseResultJSON(JSONObject r) {
			// The new row's key is read from ResponseObject.D_AudioFavor so that a later click can
			// delete it.
			mFavorRowKey = r.optJSONObject("ResponseObject").optJSONObject("D_AudioFavor").optString("RowKey");
			Toast.makeText(JNTVApplication.getAppContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			mIsFavor.setEnabled(true);
			return null;
		}
		
		@Override
		public String getErrorMessage() {
			return "收藏失败";
		}
		
		@Override
		public void afterAll() {
			refreshFavorState();
		}

	}
	
	private class QueryAnchorT extends AsyncT{

		public QueryAnchorT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Returning null skips the request when the id is empty or equal to mLastAnchorId.
			String anchorId = (String) params[0];
			if(!TextUtils.isEmpty(anchorId) &&
					(mLastAnchorId == null || !mLastAnchorId.equals(anchorId))){
				return JNTV.queryByPrimarykey("UserTable", anchorId);
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object r) {
			// Stores the anchor record for the like branch and shows the anchor's photo and name.
			if(r != null && r instanceof JSONObject){
				mAnchorObj = (JSONObject) r;
				String profile = mAnchorObj.optString("Profile");
				ImageLoader.getInstance().displayImage(
						Dynamic.getPhotoUrl(profile), mAnchorPhoto, DisplayOptions.photoOpts());
				mAnchorName.setText(mAnchorObj.optString("UserName"));
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// Returns the UserTable object from ResponseObject, or null when either level is
			// missing.
			if(r != null){
				JSONObject jsonObj = r.optJSONObject("ResponseObject");
				if(jsonObj != null){
					return jsonObj.optJSONObject("UserTable");
				}
			}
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
	
	private class QueryAudioT extends AsyncT{

		public QueryAudioT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String audioId = (String) params[0];
			if(!TextUtils.isEmpty(audioId) &&
					(mLastAudioId == null || !mLastAudioId.equals(audioId))){
				// Reads the D_Audio row by primary key unless the id is empty or equal to
				// mLastAudioId.
				return JNTV.queryByPrimarykey("D_Audio", audioId);
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object r) {
			if(r != null && r instanceof JSONObject){
				mMediaObj = (JSONObject) r;
				// The like count shown comes from PraiseTimes and is the base for the optimistic
				// changes in onClick.
				mGoodTextView.setText(mMediaObj.optString("PraiseTimes"));
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			if(r != null){
				JSONObject jsonObj = r.optJSONObject("ResponseObject");
				if(jsonObj != null){
					// The D_Audio object is also kept in mAudioJson, which the download button
					// needs.
					mAudioJson = jsonObj.optJSONObject("D_Audio");
					return mAudioJson;
				}
			}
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
	
	private void refreshFavorState(){
		
		// Always re-enables the button; a null or empty key shows the not-favored icon, any other
		// key the favored one.
		mIsFavor.setEnabled(true);
		if(TextUtils.isEmpty(mFavorRowKey)){
			mIsFavor.setImageResource(R.drawable.ic_focus);
		}else{
			mIsFavor.setImageResource(R.drawable.ic_focus_on);
		}
	}
	
	
	/*******************************************************************************************/
	/**
	 * 声音转采到资讯
	 */
	private class ReleaseAudioNewsT extends AsyncT{
		
		/**
		 * Shown from onPreExecute and dismissed in afterAll, so it covers the whole request.
		 */
		private ProgressDialog mProgress;
		public ReleaseAudioNewsT(Context context) {
			super(context);
			mProgress = new ProgressDialog(context);
			mProgress.setMessage("转采中，请稍候");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			Media m = (Media) params[0];
			JSONObject object = null;
			LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();;
			try {
				JSONObject obj = new JSONObject();
				JSONObject rows = new JSONObject();
				rows.put("F_CRUser", user.getUserId());
				rows.put("F_CRUserName", user.getUserName());
				rows.put("F_CRUserIcon", user.getUserPhoto());
				rows.put("F_CRDATE", "");
				rows.put("Content", "我发现了这个声音，大家快来听听");
				rows.put("HandleType", "1");
				rows.put("PublishType", "1");
				// Both the forwarded audio ID and GUID are taken from the media location through
				// Dynamic.pickGUID, so they hold the same value.
				rows.put("ForwardAudioID", Dynamic.pickGUID(m.getLocation()));
				rows.put("ForwardAudioGUID", Dynamic.pickGUID(m.getLocation()));
				rows.put("ForwardAudioIcon", m.getPictureUrl());
				rows.put("ForwardAudioName", m.getTitle());
				rows.put("ForwardAudioBrief", m.getDescription());
				obj.put("D_Dynamics", rows);
				// The wrapper holds the D_Dynamics row under that key; a JSONException leaves the
				// result null.
				object = JNTV.insertOrUpdate(obj);
			} catch (JSONException e) {
				e.printStackTrace();
				object = null;
			}
			// 消息动态转采
			return object;
		}

		@Override
		public void handleParsedResult(Object r) {
			
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			Toast.makeText(JNTVApplication.getAppContext(), "转采声音成功", Toast.LENGTH_SHORT).show();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "转采声音失败";
		}
		
		@Override
		public void afterAll() {
			mProgress.dismiss();
		}
	}
	
	/********************************************************************************************/
	/**
	 * 获取下载服务成功
	 */
	public class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Kept for the download button, which calls it directly once the service is connected.
			mDownloadBinder = (DownloadService.DownloadBinder)service;
			
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {;
		}
	}

	/**
	 * 解绑下载服务
	 */
	@Override
	public void onDestroy() {
		// Unbinds through the application context used to bind in onCreate.
		JNTVApplication.getAppContext().unbindService(mServiceConnection);
		super.onDestroy();
	}
}
