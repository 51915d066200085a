/*
 * A compact player strip with a music label, a play/pause button, a progress bar and elapsed-time
 * text. setMusic shows the track's name and duration, hides the playback controls and prepares a
 * new MediaPlayer asynchronously, and onPrepared reveals the controls. play and pause drive the
 * player and a Timer that every PROGRESS_UPDATE_INTERVAL ms posts the position and duration to
 * mHandler for display, and they report 1 or 2 to the optional listener. release stops the timer
 * and frees the player.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylatia.li.audiomix.OnPlayStateChangedListener;
import com.sylatia.li.audiomix.TimeUtils;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.MusicBean;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.vlc.Util;

public class SimpleMusicPlayView extends FrameLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    private static final int PROGRESS_UPDATE_INTERVAL = 500;

    private LayoutInflater mInflater;
    private TextView mMusicInfo;
    private ImageButton mPlayPauseBtn;
    private ProgressBar mProgressBar;
    private TextView mProgressTxt;
    private MusicBean mMusic;
    private MediaPlayer mPlayer;
    private Timer mTimer;
    private OnPlayStateChangedListener mPlayStateListener;

    public SimpleMusicPlayView(Context context) {
        super(context);
        setup();
    }

    public SimpleMusicPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SimpleMusicPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * The no-argument constructor binds to the looper of the thread that builds the view. This
     * lets the Timer thread's messages update views there. arg1 is the position and arg2 the
     * duration, both in ms. Setting the max on each message makes the bar track the duration: with
     * duration 95000 and position 30000, the bar shows 30000/95000 and the text shows
     * millisToString(30000).
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mProgressBar.setMax(msg.arg2);
            mProgressBar.setProgress(msg.arg1);
            mProgressTxt.setText(Util.millisToString(msg.arg1));
        }
    };

    private void setup() {
        mInflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent, so its root layout attributes are dropped;
        // explicit MATCH_PARENT by WRAP_CONTENT params are supplied when adding it.
        View v = mInflater.inflate(R.layout.layout_include_music, null);
        mMusicInfo = (TextView) v.findViewById(R.id.tv_music);
        mMusicInfo.setText(R.string.click_to_add_music);
        mMusicInfo.setOnClickListener(this);
        mPlayPauseBtn = (ImageButton) v.findViewById(R.id.btn_play_pause);
        mPlayPauseBtn.setOnClickListener(this);
        mProgressBar = (ProgressBar) v.findViewById(R.id.pb_progress);
        mProgressBar.setProgress(0);
        mProgressTxt = (TextView) v.findViewById(R.id.tv_progress);
        mProgressTxt.setText(null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(v, lp);
        // The button, bar and time text stay invisible until a track has been prepared.
        hidePlayRelevant();
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        this.mPlayStateListener = listener;
    }

    public void setMusic(MusicBean music) {
        this.mMusic = music;
        hidePlayRelevant();
        mProgressBar.setProgress(0);
        // The label uses the duration stored in the bean, not the player's, and appears before
        // preparation finishes.
        mMusicInfo.setText(mMusic.getDisplayName() + " " + TimeUtils.formatTime(mMusic.getDuration()));
        prepareMediaPlayer(mMusic.getPath());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        showPlayRelevant();
    }

    private void prepareMediaPlayer(String path) {
        // The previous player is released first, so switching tracks never leaves the old one
        // alive.
        releaseMediaPlayer();
        mPlayer = new MediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnPreparedListener(this);
            // prepareAsync returns at once and onPrepared follows later. Any exception here is
            // only logged, leaving the player unprepared and the controls hidden.
            mPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        // Returns false when no player exists, including after release.
        return mPlayer != null && mPlayer.isPlaying();
    }

    private void releaseMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public TextView getMusicTextView() {
        return mMusicInfo;
    }

    public void release() {
        // The timer is cancelled before the player is released, so the periodic task stops
        // querying it.
        pauseTimer();
        releaseMediaPlayer();
    }

    private void showPlayRelevant() {
        mPlayPauseBtn.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressTxt.setVisibility(View.VISIBLE);
    }

    private void hidePlayRelevant() {
        mPlayPauseBtn.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressTxt.setVisibility(View.INVISIBLE);
    }

    /**
     * The icon follows the player's actual state after the call, so it is correct even when play
     * or pause changed nothing.
     */
    private void refreshPlayState() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayPauseBtn.setImageResource(R.drawable.ic_simple_play_on);
        } else {
            mPlayPauseBtn.setImageResource(R.drawable.ic_simple_play_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_play_pause:
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
            break;
        }
    }

    public void play() {
        if (!isPlaying()) {
            // The timer starts just before the player, with an initial delay of 0, so the first
            // progress update is posted right away.
            startTimer();
            mPlayer.start();
            if (mPlayStateListener != null) {
                mPlayStateListener.onPlayStateChanged(1);
            }
        }
        refreshPlayState();
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            pauseTimer();
            if (mPlayStateListener != null) {
                mPlayStateListener.onPlayStateChanged(2);
            }
        }
        refreshPlayState();
    }

    private void startTimer() {
        // Any running timer is cancelled first, so only one ever posts updates.
        pauseTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips the update once release has set the player to null.
                if (mPlayer != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(0, mPlayer.getCurrentPosition(), mPlayer.getDuration()));
                }
            }
        }, 0, PROGRESS_UPDATE_INTERVAL);
    }

    private void pauseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
