/*
 * Stand-in for com.libmad.NativeMP3Decoder, a JNI wrapper around the native libmad decoder that no
 * registry serves. The decoding is handed to JLayer (javazoom.jl.decoder, from
 * com.googlecode.soundlibs:jlayer): each opened file gets a positive id, and getAudioBuf fills the
 * caller's buffer with 16-bit PCM, stereo frames mixed down to mono.
 */
package com.libmad;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class NativeMP3Decoder {

	private final Map<Integer, Track> mTracks = new HashMap<Integer, Track>();
	private int mNextId = 1;

	/**
	 * Opens an MP3 file for decoding from the given byte offset. Answers the new id (> 0), or -1 when
	 * the file cannot be read or holds no MP3 frame.
	 */
	public synchronized int initAudioPlayer(String path, int startOffset) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			long toSkip = startOffset;
			while (toSkip > 0) {
				long skipped = in.skip(toSkip);
				if (skipped <= 0) {
					break;
				}
				toSkip -= skipped;
			}
			Track track = new Track(in);
			if (!track.decodeNextFrame()) {
				track.close();
				return -1;
			}
			int id = mNextId++;
			mTracks.put(id, track);
			return id;
		} catch (IOException e) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			return -1;
		}
	}

	/** The sample rate in Hz of an open file, or -1 for an unknown id. */
	public synchronized int getAudioSamplerate(int id) {
		Track track = mTracks.get(id);
		return track == null ? -1 : track.sampleRate;
	}

	/**
	 * Decodes up to len mono samples into buf. Answers how many were written (0 at the end of the
	 * file or for an unknown id); the rest of the first len entries is filled with silence.
	 */
	public synchronized int getAudioBuf(int id, short[] buf, int len) {
		Track track = mTracks.get(id);
		int written = 0;
		if (track != null) {
			while (written < len) {
				if (track.pendingPos >= track.pendingLen && !track.decodeNextFrame()) {
					break;
				}
				int n = Math.min(len - written, track.pendingLen - track.pendingPos);
				System.arraycopy(track.pending, track.pendingPos, buf, written, n);
				track.pendingPos += n;
				written += n;
			}
		}
		for (int i = written; i < len; i++) {
			buf[i] = 0;
		}
		return written;
	}

	public synchronized void closeAduioFile(int id) {
		Track track = mTracks.remove(id);
		if (track != null) {
			track.close();
		}
	}

	/** One open file: the JLayer stream and decoder, and the mono samples of the last frame not yet handed out. */
	private static class Track {
		private final InputStream in;
		private final Bitstream bitstream;
		private final Decoder decoder = new Decoder();
		private int sampleRate = -1;
		private short[] pending = new short[0];
		private int pendingPos = 0;
		private int pendingLen = 0;
		private boolean ended = false;

		Track(InputStream in) {
			this.in = in;
			this.bitstream = new Bitstream(in);
		}

		/** Decodes the next frame into pending; false at the end of the stream or on a broken frame. */
		boolean decodeNextFrame() {
			if (ended) {
				return false;
			}
			try {
				Header header = bitstream.readFrame();
				if (header == null) {
					ended = true;
					return false;
				}
				SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				bitstream.closeFrame();
				if (sampleRate < 0) {
					sampleRate = output.getSampleFrequency();
				}
				int channels = output.getChannelCount();
				short[] samples = output.getBuffer();
				int frames = output.getBufferLength() / channels;
				if (pending.length < frames) {
					pending = new short[frames];
				}
				for (int i = 0; i < frames; i++) {
					int sum = 0;
					for (int c = 0; c < channels; c++) {
						sum += samples[i * channels + c];
					}
					pending[i] = (short) (sum / channels);
				}
				pendingPos = 0;
				pendingLen = frames;
				return true;
			} catch (BitstreamException e) {
				ended = true;
				return false;
			} catch (DecoderException e) {
				ended = true;
				return false;
			}
		}

		void close() {
			try {
				bitstream.close();
			} catch (BitstreamException ignored) {
			}
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
