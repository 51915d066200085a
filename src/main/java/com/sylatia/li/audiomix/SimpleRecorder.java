/*
 * Records microphone audio to a fixed file in the record folder under the app root directory,
 * encoded as AAC in an MPEG-4 container at 44100 Hz mono. The constructor creates the folder.
 * start() builds, prepares and starts a fresh MediaRecorder, and stop() stops and frees it, after
 * which start() can be called again. Each recording targets the same path.
 */
package com.sylatia.li.audiomix;

import android.media.MediaRecorder;

import com.landalin.jntv.activity.JNTVApplication;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类
 *
 */
public class SimpleRecorder {

    public static final String RECORD_NAME = "temp.mp3" ;
    public static final String RECORD_DIR  = JNTVApplication.ROOT_DIR +"record/";

    public static final String RECORD_ABS_PATH = RECORD_DIR + RECORD_NAME ;

    private MediaRecorder mMediaRecorder ;
    private boolean mRecording = false;

    public SimpleRecorder(){
        makeDirs();
    }

    private void makeDirs(){
        File f = new File(RECORD_DIR);
        // The result is ignored, so an already existing folder is not an error.
        f.mkdirs();
    }

    /**
     * @return 录音文件的绝对路径
     */
    public String getRecordAbsPath(){

        return RECORD_ABS_PATH;
    }

    public String getRecordName(){
        return RECORD_NAME;
    }
    public String getRecordDir(){
        return RECORD_DIR;
    }

    /**
     * 开始录音
     */
    public void start(){

        mMediaRecorder = new MediaRecorder();
        // MediaRecorder requires the audio source before the output format and the encoder after
        // it, so this order must be kept.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setAudioChannels(1);
        mMediaRecorder.setAudioSamplingRate(44100);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(RECORD_DIR + RECORD_NAME);

        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {

            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (IOException e) {

            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        // start() is skipped if prepare() failed, because the recorder is then released and cleared.
        if(!mRecording && mMediaRecorder!= null){
             mMediaRecorder.start();
             mRecording = true;
        }
    }

    public boolean isRecording(){

        return mRecording;
    }

    /**
     * 停止录音
     */
    public void stop(){

        // Does nothing unless a recording was started, so a second stop() call has no effect.
        if(mRecording && mMediaRecorder != null ){
            mRecording = false;
            release();
        }
    }

    private void release(){

        if(mMediaRecorder != null){

            mMediaRecorder.stop();
            mMediaRecorder.release();
            // Cleared after release so a later start() builds a new recorder and release() does
            // not run twice on the same one.
            mMediaRecorder = null;
        }
    }
}
