/*
 * Plays a raw PCM file through a streaming AudioTrack using the configured sample rate, channel
 * mask and encoding, which must match how the file was recorded. play() runs on the calling thread
 * and returns only when the file ends or stop() clears the playing flag, so stop() has to come
 * from another thread. release() stops and frees the track.
 */
package com.sylatia.li.audiomix;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * PCM 文件 播放器
 *
 */
public class PCMPlayer {

    private AudioTrack mAudioTrack;
    private String mPCM ;
    private int mSampleRateInHZ = 44100;
    private int mChannelConfig  = AudioFormat.CHANNEL_OUT_MONO;
    private int mAudioFormat    = AudioFormat.ENCODING_PCM_16BIT;
    private int mMinBufferSize  = 0;
    private boolean mPlaying    = false;


    /**
     * 设置PCM文件路径
     * @param path
     */
    public void setPCMPath(String path){

        this.mPCM = path;
    }

    /**
     * 设置采样率
     * @param sampleRate 需要和录先时保持一致
     */
    public void setSampleRate(int sampleRate){

        this.mSampleRateInHZ = sampleRate;
    }

    /**
     * 设置声道，参考 {@link AudioFormat#CHANNEL_OUT_MONO}...
     * @param channelConfig
     */
    public void setChannelConfig(int channelConfig){

        this.mChannelConfig = channelConfig;
    }

    /**
     * 音频格式，参考{@link AudioFormat#ENCODING_PCM_8BIT} ...
     * @param audioFormat
     */
    public void setAudioFormat(int audioFormat) {

        this.mAudioFormat = audioFormat;
    }

    /**
     * 开始播放
     */
    public void play(){

        // A null or empty path, or a file that does not exist, returns without touching the
        // current track.
        if(TextUtils.isEmpty(mPCM)) return;

        File f = new File(mPCM);
        if(f.exists()){

            mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHZ, mChannelConfig, mAudioFormat);
            // Any track from an earlier play() is freed before a new one is built.
            if(mAudioTrack != null){
                mAudioTrack.release();
            }
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,mSampleRateInHZ,mChannelConfig, mAudioFormat, mMinBufferSize,AudioTrack.MODE_STREAM);

            mAudioTrack.play();

            BufferedInputStream in = null;

            try{

                in = new BufferedInputStream(new FileInputStream(f));

                // The buffer is sized in bytes to the track's minimum buffer, so each write passes
                // at most one minimum buffer.
                byte[] buffer = new byte[mMinBufferSize];
                int readed ;

                mPlaying = true;

                // mPlaying is checked before each read, so stop() takes effect once the write in
                // progress returns.
                while(mPlaying && (readed = in.read(buffer)) > 0 ){

                    mAudioTrack.write(buffer, 0, readed);
                }

            } catch (IOException e){
                e.printStackTrace();
            } finally {
                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) { }
                }
            }

        }
    }

    /**
     * 停止播放
     */
    public void stop(){

        mPlaying = false;

        // AudioTrack.stop() throws IllegalStateException on a track that is not initialized, hence
        // the state check.
        if(mAudioTrack!= null && mAudioTrack.getState()== AudioTrack.STATE_INITIALIZED){
            mAudioTrack.stop();
        }
    }

    /**
     * 释放播放PCM所占用的资源，会先调用 stop()
     */
    public void release(){

        stop();

       if(mAudioTrack !=null){
           mAudioTrack.release();
       }
    }
}
