/*
 * Shows one contest entry: the participant's profile, the entry's audio with play and vote
 * buttons, and a follow box for the contest. The entry JSON and the contest JSON arrive as intent
 * strings, and QueryAudioTask then loads the audio record that playback and the stats text need.
 * The activity registers with the shared audio controller in onCreate and unregisters in
 * onDestroy; in between, updateProgress keeps the play icon in step with the player. Follow
 * changes are only sent when the activity is destroyed, by comparing the box with the state loaded
 * in onResume.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DBVote;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.ActivityFavorDeleteTask;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.FocusT;
import com.landalin.jntv.task.QueryFocusT;
import com.landalin.jntv.tool.ActivityTool;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.VLCTool;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public class ActivityProductionDetail extends NoTitleFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IAudioPlayer{
	/**
	 * Intent key for a flag that defaults to true when absent; false turns off the vote button,
	 * which is what the review list passes.
	 */
	public static final String STATUS="activty_status";
	/**
	 * The entry parsed from the "jsonObject" extra; its AudioID, RowKey and profile fields drive
	 * the audio query, the vote and the header views.
	 */
	private JSONObject mDataSources;
	/**
	 * The contest parsed from the "activityObject" extra; its RowKey keys the follow lookup, and
	 * the whole object goes to share, comment, phone and FocusT.
	 */
	private JSONObject mActivityObject;
	
	private ImageView mVoteView, mHosterView;
	
	/**
	 * Stays null until QueryAudioTask finds a D_Audio record; both play buttons and updateProgress
	 * do nothing while it is null.
	 */
	private JSONObject mAudioObject;
	private TextView mAudioLength, mAudioEffect;
	private ImageView mAudioPlay;
	
	private CheckBox mFocusCheckBox;
	private JSONObject mFocusObject;
	/**
	 * Set to true once QueryFocusT returns a record, meaning the user already followed the contest
	 * before ticking anything here.
	 */
	private boolean INIT_FOCUS_STSTUS=false;
	
	private AudioServiceController mController;
	
	private LoginUser mLoginUser;
	
	/**
	 * Loaded from the local DBVote table in onResume and set on a vote click; it is never reset to
	 * false.
	 */
	private boolean mIsVoted;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	
	@Override
	protected void onDestroy() {
		if(LoginUtils.isSomeoneLogin(this)){
			// The box is only compared with its starting state here. A newly ticked box starts
			// FocusT, and an unticked box that began ticked deletes the saved follow record by its
			// RowKey. Any other combination sends nothing.
			if(!INIT_FOCUS_STSTUS&&mFocusCheckBox.isChecked()){
				new FocusT(getApplicationContext()).execute(mLoginUser.getUserId(),mLoginUser.getUserName(),mActivityObject);
			}else if(INIT_FOCUS_STSTUS&&!mFocusCheckBox.isChecked()&&mFocusObject!=null){
				new ActivityFavorDeleteTask().execute(mFocusObject.optString("RowKey"));
			}
		}
		// Undoes the registration made in onCreate, so the controller stops calling update and
		// updateProgress on a finished activity.
		mController.removeAudioPlayer(this);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = AudioServiceController.getInstance();
		// From here on the controller calls update and updateProgress on this activity.
		mController.addAudioPlayer(this);
		setContentView(R.layout.activity_production_detail);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_broadcast).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_num1_title)).setText("投票中活动详情");
		
		String jsonObject = getIntent().getStringExtra("jsonObject");
		String activityObject = getIntent().getStringExtra("activityObject");
		try {
			mActivityObject = new JSONObject(activityObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A missing extra counts as true, so the vote stays enabled unless a caller passes false.
		boolean activty_status=getIntent().getBooleanExtra(STATUS, true);//活动状态
		mVoteView = (ImageView) findViewById(R.id.iv_vote);
		if(!activty_status){
			mVoteView.setEnabled(false);
		}
		
		JSONObject obj = null;
		try{
			obj = new JSONObject(jsonObject);
			mDataSources = obj;
		}catch(JSONException e){
			e.printStackTrace();
		}
		//Hoster Icon
		mHosterView = (ImageView) findViewById(R.id.civ_user_icon);
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(obj.optString("F_CRUserIcon")), mHosterView, DisplayOptions.photoOpts());
		//user name
		TextView name = (TextView) findViewById(R.id.tv_name);
		name.setText(obj.optString("ActivityUserName","未知"));
		//simple description
		TextView descriptionView = (TextView) findViewById(R.id.tv_simple_desc);
		descriptionView.setText(obj.optString("ActivityUserBrief","未知"));
		
		//----Production----
		ImageView imageView = (ImageView) findViewById(R.id.iv_production);
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(obj.optString("AudioIcon")), imageView, DisplayOptions.photoOpts());
		mAudioPlay = (ImageView) findViewById(R.id.iv_play);
		findViewById(R.id.iv_play).setOnClickListener(this);
		findViewById(R.id.iv_vote).setOnClickListener(this);
		findViewById(R.id.ll_to_play).setOnClickListener(this);
		TextView audioName = (TextView) findViewById(R.id.tv_production_name);
		audioName.setText(obj.optString("AudioName"));
		mAudioLength = (TextView) findViewById(R.id.tv_production_length);
		mAudioEffect = (TextView) findViewById(R.id.tv_production_effect);
		// Loads the audio record by AudioID; the task's parseResultJSON stores it in mAudioObject
		// and fills the length and stats views.
		new QueryAudioTask (getApplicationContext()).execute(mDataSources.optString("AudioID"));
		mFocusCheckBox = (CheckBox) findViewById(R.id.ckbx_focus);
		// A click only runs the login check; the CheckBox flips its own ticked state, and that
		// state is what onDestroy later acts on.
		mFocusCheckBox.setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The login user is read again on every resume, so the user id used by the vote and by
		// onDestroy matches the current login.
		mLoginUser = ((JNTVApplication)getApplication()).getLoginUser();
		
		if(!TextUtils.isEmpty(mLoginUser.getUserId())){
			QueryFocusT focus = new QueryFocusT(getApplicationContext());
			focus.setCallBack(new CommonCallBack() {
				@Override
				public void onGetCorrectResult(JSONObject response) {
					// Only the first successful reply ticks the box, so a later resume cannot
					// re-tick a box the user has just unticked.
					if(!INIT_FOCUS_STSTUS){
						mFocusCheckBox.setChecked(true);
					}
					INIT_FOCUS_STSTUS=true;
					mFocusObject = response;
				}
			});
			focus.execute(mLoginUser.getUserId(),mActivityObject.optString("RowKey"));
			
			if(!TextUtils.isEmpty(mLoginUser.getUserId())){
				// The vote is looked up per user in the local database, so the voted icon shows
				// again after a restart.
				mIsVoted = new DBVote(this).queryVote(mDataSources, mLoginUser.getUserId());
				if(mIsVoted){
					mVoteView.setImageResource(R.drawable.vote_checked);
				}
			}
		}
	}
	
	/**
	 * 播放
	 * @param media
	 */
	private void schedulePlayLiveMedia(Media media) {
		Intent intent = new Intent();
		// The player screen gets a one-item list and starts it at index 0.
		List<Media> list = new ArrayList<Media>();
		list.add(media);
		intent.putExtra("media", (ArrayList<Media>)list);
		intent.putExtra("index", 0);
		intent.setClass(ActivityProductionDetail.this, PlayingNoLiveActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 判断某媒体是否正在播放
	 * @param mediaUrl
	 * @return
	 */
	private boolean isMediaPlaying(String mediaUrl){
		String url = mController.getCurrentMediaLocation();
		// True only when the controller is playing and its current location equals the given URL;
		// a null location counts as not playing.
		return url!=null&&url.equals(mediaUrl)&&mController.isPlaying();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_sign_up:
			Intent intent = new Intent(this, ActivitySignUp.class);
			intent.putExtra("jsonObject", mDataSources.toString());
			startActivity(intent);
			break;
		case R.id.tv_share:
			ActivityTool.share(this,FileUtil.drawableToBitmap(mHosterView.getDrawable()),mActivityObject);
			break;
		case R.id.tv_comment:
			ActivityTool.comment(this, mActivityObject);
			break;
		case R.id.ll_to_play:
			if(mAudioObject==null) break;
			Media m =  Media.fromJSON(mAudioObject);
			schedulePlayLiveMedia(m);
			break;
		case R.id.iv_play:{
			if(mAudioObject==null) break;
			// Asks the server to add one to this audio's PlayTimes before toggling playback, so
			// pause clicks are counted too.
			new AddOneTask().execute("D_Audio",mDataSources.optString("AudioID"),"PlayTimes");
			m =  Media.fromJSON(mAudioObject);
			List<Media> mediaList = new ArrayList<Media>();
			mediaList.add(m);
			VLCTool.playPauseLiveMedia(mController, mediaList, 0);
			// The pause icon is set at once; updateProgress later sets the icon from the real
			// player state.
			mAudioPlay.setImageResource(R.drawable.ic_suspend);
			}
			break;
		case R.id.iv_vote:
			if(LoginUtils.loginToDo(this)){
				if(!mIsVoted){
					// The entry is marked voted before the database write, so repeat taps show the
					// already-voted toast even if addVote returns -1. The thank-you toast and the
					// server VoteCount increment only happen when the write succeeds.
					mIsVoted=true;
					mVoteView.setImageResource(R.drawable.vote_checked);
					long resultID = new DBVote(this).addVote(mDataSources,mLoginUser.getUserId());
					if(resultID!=-1){
						Toast.makeText(this, "谢谢您的参与，投票成功！！", Toast.LENGTH_SHORT).show();
						new AddOneTask().execute("D_ActivityUser",mDataSources.optString("RowKey"),"VoteCount");
					}
				}
				else{
					Toast.makeText(this, "谢谢您的参与，您已经对该参赛者投过票！！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_phone:
			ActivityTool.callPhone(this, mActivityObject);
			break;
		case R.id.ckbx_focus:
			LoginUtils.loginToDo(getApplicationContext());
			break;
			default:
				break;
		}
	}
	

	private class QueryAudioTask extends AsyncT{
		public QueryAudioTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String audioID = (String) params[0];
			// Fetches the single D_Audio row whose primary key is the entry's AudioID.
			return JNTV.queryByPrimarykey("D_Audio", audioID);
		}

		@Override
		public void handleParsedResult(Object r) {
			
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject remapDS = r;
			JSONObject resObj = remapDS.optJSONObject("ResponseObject");
			if(resObj!=null){
				// If the response has no D_Audio object, mAudioObject is null and the next line
				// fails.
				mAudioObject = resObj.optJSONObject("D_Audio");
				//iv_lable
				mAudioEffect.setText(String.format(getResources().getString(R.string.activity_effect_format), mAudioObject.optString("PlayTimes"),mAudioObject.optString("PraiseTimes"),mAudioObject.optString("CommentTimes")));
				String contentLength = mAudioObject.optString("Length");
				if(!TextUtils.isEmpty(contentLength)){
					// Length is a decimal count of seconds; for example "125" becomes 2 minutes
					// and 5 seconds. A value that is not a number makes parseInt throw.
					int minCount = Integer.parseInt(contentLength)/60;
					int secCount = Integer.parseInt(contentLength)%60;
					mAudioLength.setText(String.format(getResources().getString(R.string.activity_time_format), (minCount+""),(secCount+"")));
				}
			}
			return r;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
	
	private class AddOneTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String objName=(String) params[0];
			final String rowkey=(String) params[1];
			final String column = (String) params[2];
			// The three parameters are the table name, the row key and the column whose value goes
			// up by one, as in the play and vote clicks.
			Object result = JNTV.increaseByOne(objName, rowkey, column);
			return result;
		}
	}

	@Override
	public void update() {
		
	}

	@Override
	public void updateProgress() {
		if(mAudioObject==null) return;
		// Builds the entry's file URL from FileGuid and shows pause only while that exact media is
		// playing; otherwise it shows play.
		mAudioPlay.setImageResource(isMediaPlaying(Dynamic.formURL(mAudioObject.optString("FileGuid")))?R.drawable.ic_suspend:R.drawable.ic_play);
	}
}
