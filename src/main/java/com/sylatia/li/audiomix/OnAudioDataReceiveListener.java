package com.sylatia.li.audiomix;

/**
 * interface to get Pcm data
 * @see VoiceRecorder
 */
public interface OnAudioDataReceiveListener {

    /**
     * get pcm data
     * @param data data array
     * @param offset data array 的偏移
     * @param length 需要写入的长度
     */
    void onAudioDataReceive(short[] data, int offset, int length);
}
