/*
 * Wraps a native MP3 decoder that delivers PCM shorts to a listener from a background thread.
 * setMusicFile opens the file, reads its sample rate and starts a decode thread in the paused
 * state. start and pause only toggle that thread's pause flag, and stop ends the thread and waits
 * for it. release stops the thread and closes the native handle, and it also runs at the top of
 * setMusicFile, so switching files ends the old thread first.
 */
package com.sylatia.li.audiomix;

import android.util.Log;

import com.libmad.NativeMP3Decoder;

/**
 * 解码MP3的封装工具类
 *
 */
public class MP3Decoder {

    private NativeMP3Decoder mDecoder;
    private int              mDecoderId;
    private int              mSampleRate       = -1;
    private boolean          mIsDecoding       = false;
    /**
     * Milliseconds the decode thread sleeps after each delivered block; setDecodeInterval keeps it
     * at 200 or more.
     */
    private int              mDecodingInterval = 250; // controls the speed of decoding

    private OnMP3DecodedListener mOnMP3DecodedListener;
    private DecodeThread mDecodeThread;

    /**
     * 设置音乐文件，准备好解码线程， 为解码做准备
     * @param path
     */
    public void setMusicFile(String path) {

        release();

        mDecoder = new NativeMP3Decoder();
        mDecoderId = mDecoder.initAudioPlayer(path, 0);

        System.out.println("decoderId: " + mDecoderId);

        // A non-positive id means the file could not be opened; no thread is started, so start()
        // and pause() do nothing and the sample rate stays -1.
        if (mDecoderId <= 0) {
            System.out.println();
            Log.e("Libmad", "invalide decoder ID: " + mDecoderId);
        } else {
            mSampleRate = mDecoder.getAudioSamplerate(mDecoderId);

            System.out.println("Native-MP3 sample rate: " + mSampleRate);

            stop(); // 之前可能处理过歌曲，这里需要stop后才能处理当前歌曲

            mDecodeThread = new DecodeThread();
            // Created paused so nothing is decoded until start() is called.
            mDecodeThread.setPause(true);
            mDecodeThread.start();
        }
    }

    /**
     * 设置解码时间间隔(ms)，最小是200ms
     * @param interval
     */
    public void setDecodeInterval(int interval) {

        mDecodingInterval = interval;

        if (mDecodingInterval < 200) {
            mDecodingInterval = 200;
        }
    }

    /**
     * 取得采样率， 若音乐文件未成功设置，此值为 -1
     * @return
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * 是否正在进行解码
     * @return
     */
    public boolean isDecoding() {

        return mIsDecoding;
    }

    /**
     * 开始解码
     */
    public void start() {

        if (mDecodeThread != null) {
            mDecodeThread.setPause(false);
            mIsDecoding = true;
        }
    }

    /**
     * 暂停解码
     */
    public void pause() {

        if (mDecodeThread != null) {
            mDecodeThread.setPause(true);
            mIsDecoding = false;
        }
    }

    /**
     * 停止解码
     */
    public void stop() {

        if (mDecodeThread != null) {
            DecodeThread thread = mDecodeThread;
            mDecodeThread.exit();
            mIsDecoding = false;
            // The field is cleared before joining so start() and pause() no longer reach the
            // exiting thread.
            mDecodeThread = null;
            joinDecodeThread(thread);
        }
    }

    /**
     * Waits for the given decode thread to finish, unless called from that thread itself.
     */
    private void joinDecodeThread(DecodeThread thread) {

        // A thread joining itself would wait forever, so stop() called from inside the decode
        // thread, such as from the listener, returns without waiting.
        if (thread == Thread.currentThread()) {
            return;
        }
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                // Interrupts are swallowed so the wait completes, then the flag is restored for
                // the caller.
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 释放解码所持有的资源
     */
    public void release() {

        stop();

        if (mDecoderId > 0) {
            mDecoder.closeAduioFile(mDecoderId);
            mDecoderId = -1;
        }

        mSampleRate = -1;
    }

    /**
     * 设置回调监听，当解码到数据，进行回调
     * @param listener
     */
    public void setOnMP3DecodedListener(OnMP3DecodedListener listener) {

        mOnMP3DecodedListener = listener;
    }

    /**
     * 解码线程
     */
    private class DecodeThread extends Thread {

        private volatile boolean mBreak = false;
        private volatile boolean mPause = false;

        private void setPause(boolean pause) {

            mPause = pause;
        }

        private void exit() {

            mBreak = true;
            mPause = true;
        }

        @Override
        public void run() {

            // The expression reduces to mSampleRate, so each read requests that many shorts.
            int bufferSize = mSampleRate * 2 / 2;

            short[] mp3Buffer = new short[bufferSize];

            while (!mBreak) {

                // While paused the thread polls every 20 ms, so exit(), which also sets the pause
                // flag, ends the loop within about one poll.
                if (mPause) {

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (mDecoder.getAudioBuf(mDecoderId, mp3Buffer, mp3Buffer.length) > 0) {

                    if (mOnMP3DecodedListener != null) {

                        // A copy is passed because mp3Buffer is reused for the next read. The
                        // pacing sleep runs only when a listener is set, so without one decoding
                        // runs unthrottled.
                        mOnMP3DecodedListener.onMP3Decoded( mp3Buffer.clone());

                        // sleep in order to slow down the decode speed, decoding operation
                        // will stop immediately , if user pause or exit.
                        try {
                            Thread.sleep(mDecodingInterval);
                        } catch (InterruptedException e) {}
                    }
                }
            }

            mIsDecoding = false;
        }
    }

    /**
     * MP3解码监听器
     *
     */
    public interface OnMP3DecodedListener {
        void onMP3Decoded(short[] data);
    }

}
