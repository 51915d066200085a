/*
 * Mixes two queues of 16-bit PCM sample buffers, music and voice, on a background thread and
 * encodes the result to MP3 with SimpleLame, also writing the raw mixed samples to test.pcm.
 * Callers push buffers with writeMusic and writeVoice and choose sources with setMusicOn and
 * setVoiceOn, while the thread polls the same containers. setOutputFile must be called before
 * start, because run builds the output File from it. start can only succeed once per instance,
 * because the thread is created with the object.
 */
package com.landalin.jntv.view;

import android.os.Environment;

import com.buihha.audiorecorder.SimpleLame;
import com.sylatia.li.audiomix.AudioDataContainer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioMixer {
	
	private final String PCM_PATH = Environment.getExternalStorageDirectory() + File.separator + "test.pcm";
	
	private String mOutputFile;
	
	private File mPCMFile;
	
	private FileOutputStream mPCMFileOutputStream;
	
	private AudioDataContainer mMusicChannel = new AudioDataContainer();
	private boolean mMusicOn = false;
	
	private AudioDataContainer mVoiceChannel = new AudioDataContainer();
	private boolean mVoiceOn = false;
	
	private AudioMixThread mMixThread = new AudioMixThread();
	
	public AudioMixer(){
		mPCMFile = new File(PCM_PATH);
	}
	
	public void setOutputFile(String file){
		mOutputFile = file;
	}
	
	public String getOutputFile(){
		return mOutputFile;
	}
	
	public void start(){
		mMixThread.start();	
	}
	
	/**
	 * Only sets the stop flag. The thread finishes its current pass, then flushes the encoder and
	 * closes both streams itself after this returns.
	 */
	public void release(){
		if(mMixThread != null){
			mMixThread.shutdown();
		}
		clear();
	}
	
	public void writeMusic(short[] buffer){
		mMusicChannel.add(buffer);
	}
	
	public void setMusicOn(boolean on){
		mMusicOn = on;
	}
	
	public void writeVoice(short[] buffer){
		mVoiceChannel.add(buffer);
	}
	
	public void setVoiceOn(boolean on){
		mVoiceOn = on;
	}
	
	public void clearMusicData(){
		mMusicChannel.clear();
	}
	
	public void clearVoiceData(){
		mVoiceChannel.clear();
	}
	
	public void clear(){
		clearMusicData();
		clearVoiceData();
	}
	
	private class AudioMixThread extends Thread{
		
		private boolean mStop = false;
		
		private void shutdown(){
			mStop = true;
		}
		
		@Override
		public void run() {
			
			File m3uF = new File(mOutputFile);
			// Both files are marked for deletion when the VM exits normally.
			mPCMFile.deleteOnExit();
			m3uF.deleteOnExit();
				try {
					m3uF.createNewFile();
					mPCMFile.createNewFile();
					mPCMFileOutputStream = new FileOutputStream(mPCMFile);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			
			BufferedOutputStream out = null;
			
			SimpleLame.init(44100, 1, 44100, 32);
			
			try {
				
				try {
					out = new BufferedOutputStream(new FileOutputStream(m3uF));
				} catch (IOException e){
					e.printStackTrace();
					return;
				}
				
				// LAME output buffer: 1.25 * samples + 7200
				final byte[] mp3buf = new byte[(int) (7200 + 1.25 * 44100 * 8)];		
					
				// Holds the byte count of the last encode or flush. Both write from the same
				// 448200-byte buffer (7200 + 1.25 × 44100 × 8).
				int encoded = 0;
				
				while(true){					
					if(mStop){
						break;
					}					
					
					short[] data = null;
					
					// Sleeps 20 ms per check while both queues are empty. An interrupt just
					// resumes polling.
					if(mMusicChannel.size() <= 0 && mVoiceChannel.size() <= 0){
						try {
							sleep(20);
						} catch (InterruptedException e) {
						}
						continue;
					}
					
					// With both sources on, a block is produced only once each queue has data, and
					// the voice buffer sets the block length. With one source on, that queue sets
					// the length and the other queue is passed as filler.
					if(mMusicOn && mVoiceOn){
						if(mMusicChannel.size() > 0 && mVoiceChannel.size() > 0){
							data = doMix(mVoiceChannel, mMusicChannel);
						}
					}else if(mMusicOn){
						if (mMusicChannel.size() > 0) {
							data = doMix(mMusicChannel, mVoiceChannel); 
						} 
					}else if (mVoiceOn){
						if (mVoiceChannel.size() > 0) {
							data = doMix(mVoiceChannel, mMusicChannel); 
						} 
					}			
					
				
					if(data == null || data.length <= 0){
						continue;
					}
					// The mono block is passed as both the left and right input.
					encoded = SimpleLame.encode(data, data,
							data.length, mp3buf);
					if(encoded > 0){
						out.write(mp3buf, 0, encoded);
					}
				}					
					
				encoded = SimpleLame.flush(mp3buf);
				
				try {
					if(encoded > 0){
						out.write(mp3buf, 0, encoded);
						out.flush();
						if (mPCMFileOutputStream != null) {
							mPCMFileOutputStream.flush();
						}
					}
				} catch (IOException e) {
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
						if (mPCMFileOutputStream != null) {
							mPCMFileOutputStream.close();
						}
					} catch (IOException e) {
					}
				}
				SimpleLame.close();
			}			
		}	
		
		/**
		 * Takes the hold queue's first buffer, asks the fill queue for the same number of samples,
		 * and adds them sample by sample. The short cast wraps on overflow, so 30000 + 10000 gives
		 * -25536. Each mixed sample is also stored little-endian, so 0x1234 becomes bytes 0x34
		 * then 0x12, and the bytes are appended to the PCM file.
		 */
		private short[] doMix(AudioDataContainer holdData, AudioDataContainer fillData){
			short[] oneHoldShort = holdData.firstElement();
			byte[] oneHeld=new byte[oneHoldShort.length*2];//array to transform
			short[] oneFillShort = fillData.get(oneHoldShort.length);
			short[] mixed = new short[oneHoldShort.length];
			for(int i=0;i<mixed.length;i++){      
		    	mixed[i] = (short) (oneHoldShort[i] + oneFillShort[i]);   
		    	oneHeld[i*2]=(byte) mixed[i];
		    	oneHeld[i*2+1]=(byte) (mixed[i] >> 8);
		    }
			try {
				if (mPCMFileOutputStream != null) {
					mPCMFileOutputStream.write(oneHeld);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mixed;
		}
	}	
}
