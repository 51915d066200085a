/*
 * Records a single voice take with SimpleRecorder and lets the user play it back, discard it, or
 * pass its file to ReleaseVoiceActivity for publishing. The shared state is whether a file exists
 * at the recorder's path. That file is deleted on create, and recording is refused while it
 * exists, so a new take needs an abandon first. One Handler drives two 500 ms timer loops, one for
 * recording length and one for playback progress, and both write to the same length label.
 * releaseAll resets the timers and frees the recorder and player on abandon and on destroy.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatia.li.audiomix.SimpleRecorder;
import com.landalin.dingdongfm.R;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;

import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

public class VoiceRecordActivity extends NoTitleActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private Button mReleaseBtn;
    private ImageButton mRecordBtn, mTryListenBtn;
    private TextView mRecordLength;

    private MediaPlayer mPlayer;
    private SimpleRecorder mRecorder;
    /**
     * Wall-clock milliseconds: mRecordStart is set when recording begins, mRecordDuration is the
     * last measured take length, and mReviewStart is when playback last started.
     */
    private long mRecordStart = 0, mRecordDuration = 0, mReviewStart;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the recording ticker and message 1 the playback ticker. Each first
            // clears all pending messages, so only one loop runs at a time, and starting one
            // cancels the other.
            switch (msg.what) {
                case 0:
                    removeCallbacksAndMessages(null);
                    refreshRecordLength();
                    // Keeps refreshing every 500 ms until recording stops and the messages are
                    // removed.
                    sendEmptyMessageDelayed(0, 500);
                    break;
                case 1:
                    // Example: with a 3200 ms take, ticks at about 0, 500, up to 3000 reschedule,
                    // while the tick at about 3500 shows that value and stops, because it is no
                    // longer below mRecordDuration.
                    long duration = System.currentTimeMillis() - mReviewStart;
                    mRecordLength.setText(Util.millisToString(duration));
                    removeCallbacksAndMessages(null);
                    if (duration < mRecordDuration) {
                        sendEmptyMessageDelayed(1, 500);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);
        mRecorder = new SimpleRecorder();
        // Removes any file left at the recorder path, so each visit starts with no take, and the
        // exists checks below refer to a take made on this screen.
        new File(mRecorder.getRecordAbsPath()).delete();

        ((TextView) findViewById(R.id.tv_num1_title)).setText("录制声音");
        mReleaseBtn = (Button) findViewById(R.id.btn_button);
        mReleaseBtn.setText("发布");
        mReleaseBtn.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mRecordBtn = (ImageButton) findViewById(R.id.btn_record);
        mRecordBtn.setOnClickListener(this);
        mRecordLength = (TextView) findViewById(R.id.tv_record_length);

        mTryListenBtn = (ImageButton) findViewById(R.id.btn_try_listen);
        mTryListenBtn.setOnClickListener(this);

        findViewById(R.id.btn_abandon).setOnClickListener(this);

        // Shows the zero length before anything is recorded.
        refreshRecordLength();
        // Volume keys on this screen adjust the music stream used for playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before releasing, so no handler message updates the views
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        releaseAll();
    }

    private void refreshRecordState() {
        if (mRecorder.isRecording()) {
            mRecordBtn.setImageResource(R.drawable.btn_record_on2);
        } else {
            mRecordBtn.setImageResource(R.drawable.btn_record_off2);
        }
    }

    private void refreshPlayState() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mTryListenBtn.setImageResource(R.drawable.btn_stop_listen);
        } else {
            mTryListenBtn.setImageResource(R.drawable.btn_try_listen);
        }
    }

    private void refreshRecordLength() {
        if (mRecorder.isRecording()) {
            // Updated only while recording. After a stop, the stored value is the last tick's,
            // which can be up to about 500 ms short of the real take; for example, a start at
            // 10000 and a tick at 13200 give 3200.
            mRecordDuration = System.currentTimeMillis() - mRecordStart;
        }
        mRecordLength.setText(Util.millisToString(mRecordDuration));
    }

    private void abandonRecord() {
        // Runs only when a take exists: it deletes the take, stops and frees everything, and
        // resets the label and both buttons.
        if (isRecordFileExists()) {
            new File(mRecorder.getRecordAbsPath()).delete();
            releaseAll();
            refreshRecordLength();
            refreshRecordState();
            refreshPlayState();
        } else {
            Toast.makeText(this, "您还未录音", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With the times zeroed, the next playback tick stops its loop and the label reads zero. The
     * null checks let this run when no recorder or player exists.
     */
    private void releaseAll() {
        mRecordStart = 0;
        mRecordDuration = 0;
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private boolean isRecordFileExists() {
        return mRecorder != null ? new File(mRecorder.getRecordAbsPath()).exists() : false;
    }

    /**
     * Only the file path is passed on; ReleaseVoiceActivity takes over and this screen finishes.
     */
    private void uploadRecord() {
        String path = mRecorder.getRecordAbsPath();
        File f = new File(path);
        if (f.exists()) {
            Intent i = new Intent(this, ReleaseVoiceActivity.class);
            i.putExtra("path", path);
            // A caller that asked for a result (the voice signature) gets the published voice's.
            i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(this, "您还未录音", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_try_listen:
                // A press while playing pauses. The next press calls start on the same prepared
                // player, and because mReviewStart is reset on each start, the label counts from
                // that press.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    if (isRecordFileExists()) {
                        // The player is built once per take and reused on later presses;
                        // releaseAll sets it to null, so a new take gets a new player.
                        if (mPlayer == null) {
                            mPlayer = new MediaPlayer();
                            mPlayer.setOnCompletionListener(this);
                            try {
                                mPlayer.setDataSource(mRecorder.getRecordAbsPath());
                                // If setDataSource or prepare fails, the error is printed,
                                // the player is released and start is not called.
                                mPlayer.prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mPlayer.release();
                                mPlayer = null;
                                break;
                            }
                        }
                        mPlayer.start();
                        mReviewStart = System.currentTimeMillis();
                        // Starts the playback ticker, which also cancels any pending recording
                        // tick.
                        mHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(this, "请先录音", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                refreshPlayState();
                break;
            case R.id.btn_button:
                // Publishing while recording asks for confirmation first. Cancel leaves recording
                // running, and confirm stops it and then publishes.
                if (mRecorder.isRecording()) {
                    final AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setTitle("停止录音");
                    b.setMessage("确定停止录制并使用当前录音吗？");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRecorder.stop();
                            uploadRecord();
                        }
                    });
                    b.setNegativeButton("取消", null);
                    b.setCancelable(true);
                    b.show();
                } else {
                    uploadRecord();
                }
                break;
            case R.id.btn_record:
                // Any playback from AudioServiceController is paused first, on both start and stop
                // presses.
                AudioServiceController mAudioController = AudioServiceController.getInstance();
                if (mAudioController.isPlaying()) {
                    mAudioController.pause();
                }
                if (mRecorder.isRecording()) {
                    mRecorder.stop();
                    // Stopping removes every handler message, which ends the recording ticker and
                    // leaves the last shown length on the label.
                    mHandler.removeCallbacksAndMessages(null);
                } else {
                    // One take per file: an existing file must be discarded with the abandon
                    // button before recording again.
                    if (isRecordFileExists()) {
                        Toast.makeText(this, "请先点击重录按钮！", Toast.LENGTH_SHORT).show();
                    } else {
                        mRecorder.start();
                        mRecordStart = System.currentTimeMillis();
                        mHandler.sendEmptyMessage(0);
                    }
                }
                refreshRecordState();
                break;
            case R.id.btn_abandon:
                // The dialog appears only when there is a take to discard, and its confirm runs
                // abandonRecord.
                if (isRecordFileExists()) {
                    final AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setTitle("重新录音");
                    b.setMessage("确定放弃当前声音吗？");

                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            abandonRecord();
                        }
                    });
                    b.setNegativeButton("取消", null);
                    b.setCancelable(true);
                    b.show();
                } else {
                    Toast.makeText(this, "您还未录音", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the icon is reset here; the playback ticker ends on its own once the elapsed time
     * reaches mRecordDuration.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mTryListenBtn.setImageResource(R.drawable.btn_try_listen);
    }
}
