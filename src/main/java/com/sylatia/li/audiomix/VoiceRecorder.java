/*
 * Captures 16-bit mono microphone PCM at 44100 Hz and hands each read block to a listener. The
 * constructor creates the AudioRecord and starts a reader thread right away. That thread idles
 * while not recording and reads only while the recorder is in the recording state, so start() and
 * pause() simply start and stop the AudioRecord. release() frees the recorder and ends the thread,
 * and after it start() does nothing.
 */
package com.sylatia.li.audiomix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

public class VoiceRecorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL     = AudioFormat.CHANNEL_IN_MONO; // 单声道
    private static final int AUDIO_FORMAT= AudioFormat.ENCODING_PCM_16BIT;

    private static final int AUDIO_SOURCE= MediaRecorder.AudioSource.MIC;

    private RecordThread mThread;

    private int mMinBufferSize ;

    private AudioRecord mRecorder ;

    private OnAudioDataReceiveListener mDataSender;

    public VoiceRecorder(){

        // getMinBufferSize returns a size in bytes; the reader thread allocates that many shorts.
        mMinBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,CHANNEL,AUDIO_FORMAT);
        mRecorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL, AUDIO_FORMAT, mMinBufferSize);

        mThread = new RecordThread();
        mThread.start();
    }

    /**
     * 录音数据传送接口
     * @param listener
     */
    public void setOnAudioDataReceiveListener(OnAudioDataReceiveListener listener){

        this.mDataSender = listener;
    }

    /**
     * 开始录音
     */
    public void start(){

        if(mRecorder != null && !isRecording()){
            mRecorder.startRecording();
        }
    }

    /**
     * @return 是否正在录音
     */
    public boolean isRecording(){

        return (mRecorder!= null && mRecorder.getRecordingState()==AudioRecord.RECORDSTATE_RECORDING);
    }

    /**
     * 录音暂停，这里以用停止录音作为暂停
     */
    public void pause(){
        if(isRecording()){
            mRecorder.stop();
        }
    }

    /**
     * 录音结束
     */
    public synchronized void release(){

        // The read thread reads under the same lock, so the recorder is never freed mid-read.
        if(mRecorder != null){
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }

        if(mThread != null){
            mThread.shutdown();
            mThread = null;
        }
    }


    /**
     * 录音读数据线程
     */
    private class RecordThread extends Thread{

        private boolean mStop = false;

        private void shutdown(){
            this.mStop = true;
        }

        @Override
        public void run() {

            short[] buffer = new short[mMinBufferSize];
            int readed;

            while(!mStop){

                if(isRecording()){

                    synchronized (VoiceRecorder.this) {
                        // Checked again under the lock because release() may have freed and
                        // cleared mRecorder after the unsynchronized check above.
                        readed = isRecording() ? mRecorder.read(buffer, 0, buffer.length) : 0;
                    }

                    if(mDataSender != null && readed>0){

                        // Trimmed to the count actually read and copied, since buffer is reused
                        // for the next read.
                        short[] rawShorts = Arrays.copyOfRange(buffer, 0, readed);
                        mDataSender.onAudioDataReceive(rawShorts, 0, rawShorts.length);
                    }

                } else { // if not recording, sleep to save cpu

                    try {
                        // Polls every 20 ms while idle, so a start() is picked up within about
                        // that delay.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                }
            }
         }
    }
}
