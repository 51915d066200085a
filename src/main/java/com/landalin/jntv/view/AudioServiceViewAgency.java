/*
 * Turns an ImageView into a play-state indicator for the shared AudioServiceController. While
 * bound, the agency is registered as an IAudioPlayer, so each update call from the controller
 * switches between a running frame animation and a static pause icon. Clicking the view opens the
 * live or non-live playing screen for the current media. unbind deregisters it from the
 * controller, and finalize does the same as a fallback.
 */
package com.landalin.jntv.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.PlayingLiveActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;

import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class AudioServiceViewAgency implements
		IAudioPlayer, View.OnClickListener {
	
	
	private static final String TAG = "AudioServiceViewAgency";
	
	private ImageView mImageView;
	
	private int mPlayingAnimation = R.anim.play_icon_animation;
	
	private int mPauseIcon = R.drawable.topbar_musicplayer_pause;
	
	private AudioServiceController mController;
	
	public AudioServiceViewAgency() {
		mController = AudioServiceController.getInstance();
	}

	@Override
	protected void finalize() throws Throwable {
		AudioServiceController.getInstance().removeAudioPlayer(this);
		super.finalize();
	}
	
	/**
	 * Changes the resources and redraws at once. animId must name an animation-list drawable,
	 * since setPlayingState casts the view's drawable to AnimationDrawable.
	 */
	public void set(int animId, int iconId){
		mPlayingAnimation = animId;
		mPauseIcon = iconId;
		judgePlayState();
	}

	/**
	 * A null target is only logged, so the agency stays unregistered and sets no click listener.
	 */
	public void bind(ImageView target) {
		mImageView = target;
		
		if(mImageView != null){
			mImageView.setOnClickListener(this);
			mController.addAudioPlayer(this);			
			judgePlayState();
		}else{
			Log.e(TAG, "ImageView is null");
		}
	}

	public void unbind() {
		
		mController.removeAudioPlayer(this);
		
		if(mImageView != null){
			mImageView.setOnClickListener(null);
		}
		mImageView = null;
	}
	
	
	private void judgePlayState(){
		if(isPlaying()){
			setPlayingState();
		}else{
			setPauseState();
		}
	}
	
	private void setPlayingState(){
		if(mImageView != null){
			mImageView.setBackgroundColor(Color.TRANSPARENT);
			mImageView.setImageResource(mPlayingAnimation);
			AnimationDrawable animDraw = (AnimationDrawable) mImageView.getDrawable();
			animDraw.start();	
		}
	}
	
	private void setPauseState(){
		if(mImageView != null){
			mImageView.clearAnimation();
			mImageView.setBackgroundColor(Color.TRANSPARENT);
			mImageView.setImageResource(mPauseIcon);
		}
	}

	@Override
	public void onClick(View view) {

		if(view == mImageView){
			Intent intent = new Intent();
			String currentPath = mController.getCurrentMediaLocation();
			if(currentPath != null){
				// HLS playlists (.m3u8) count as live streams and open the live screen. Any other
				// location opens the non-live screen, and a null location does nothing.
				if(currentPath.endsWith(".m3u8")){
					intent.setClass(JNTVApplication.getAppContext(), PlayingLiveActivity.class);
				}else{
					intent.setClass(JNTVApplication.getAppContext(), PlayingNoLiveActivity.class);
				}
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);		        
		        JNTVApplication.getAppContext().startActivity(intent);
			}
			
		}
	}
	
	public boolean isPlaying(){
		return AudioServiceController.getInstance().isPlaying();
	}

	@Override
	public void update() {
		judgePlayState();
	}

	@Override
	public void updateProgress() {
		
	}
}
