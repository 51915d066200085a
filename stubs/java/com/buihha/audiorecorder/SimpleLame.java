/*
 * Stand-in for com.buihha.audiorecorder.SimpleLame, a JNI wrapper around the native LAME encoder
 * that no registry serves. The encoding is handed to jump3r (de.sciss.jump3r.lowlevel.LameEncoder,
 * from de.sciss:jump3r, a Java port of LAME): 16-bit PCM in, constant-bitrate MP3 bytes out.
 */
package com.buihha.audiorecorder;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class SimpleLame {

	private static LameEncoder sEncoder;
	private static int sChannels;

	/**
	 * Sets up the encoder: PCM at inSamplerate Hz with outChannel channels (1 = mono, 2 = stereo), MP3
	 * at outSamplerate Hz and outBitrate kbit/s.
	 */
	public static synchronized void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
		close();
		AudioFormat source = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, inSamplerate, 16, outChannel,
				outChannel * 2, inSamplerate, false);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(LameEncoder.P_BITRATE, Integer.valueOf(outBitrate));
		props.put(LameEncoder.P_VBR, Boolean.FALSE);
		AudioFormat target = new AudioFormat(outSamplerate >= 32000 ? LameEncoder.MPEG1L3 : LameEncoder.MPEG2L3,
				outSamplerate, AudioSystem.NOT_SPECIFIED, outChannel, AudioSystem.NOT_SPECIFIED,
				AudioSystem.NOT_SPECIFIED, false, props);
		sEncoder = new LameEncoder(source, target);
		sChannels = outChannel;
	}

	/**
	 * Encodes samples PCM values per channel (right is used only with 2 channels) into mp3buf.
	 * Answers the number of MP3 bytes written, which may be 0 while LAME gathers a frame.
	 */
	public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
		byte[] pcm = new byte[samples * sChannels * 2];
		int p = 0;
		for (int i = 0; i < samples; i++) {
			p = putSample(pcm, p, bufferLeft[i]);
			if (sChannels == 2) {
				p = putSample(pcm, p, bufferRight[i]);
			}
		}
		return sEncoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
	}

	/** Writes the last MP3 frames LAME still holds into mp3buf; answers their byte count. */
	public static synchronized int flush(byte[] mp3buf) {
		return sEncoder.encodeFinish(mp3buf);
	}

	public static synchronized void close() {
		if (sEncoder != null) {
			sEncoder.close();
			sEncoder = null;
		}
	}

	private static int putSample(byte[] pcm, int p, short sample) {
		pcm[p++] = (byte) (sample & 0xff);
		pcm[p++] = (byte) ((sample >> 8) & 0xff);
		return p;
	}
}
