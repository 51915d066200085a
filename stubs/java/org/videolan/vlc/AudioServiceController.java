/*
 * Stand-in for org.videolan.vlc.AudioServiceController (VLC-Android 0.x with the project's
 * List<Media> additions; a source and native library no registry serves). The playlist, position
 * and play state are kept here; the sound is handed to android.media.MediaPlayer. Registered
 * IAudioPlayers are told of every change on the main thread.
 */
package org.videolan.vlc;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.videolan.libvlc.Media;
import org.videolan.vlc.interfaces.IAudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class AudioServiceController {

	public interface AudioServiceConnectionListener {
		void onConnectionSuccess();

		void onConnectionFailed();
	}

	/** How often the registered players are told the position while a track plays. */
	private static final int PROGRESS_INTERVAL = 1000;

	private static AudioServiceController sInstance;

	public static synchronized AudioServiceController getInstance() {
		if (sInstance == null) {
			sInstance = new AudioServiceController();
		}
		return sInstance;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<IAudioPlayer> mAudioPlayers = new ArrayList<IAudioPlayer>();

	private List<Media> mMediaList = new ArrayList<Media>();
	private int mPosition = -1;
	/** Playing, or to play as soon as the track is ready. */
	private boolean mPlaying;
	/** The player of the current track; made and let go on the main thread. */
	private MediaPlayer mPlayer;
	/** Counts openings, so a late callback from an earlier track is ignored. */
	private int mGeneration;
	private int mPlayerGeneration;
	private boolean mPreparing;
	private boolean mPrepared;
	/** A position asked for before the track was ready. */
	private long mPendingSeek;

	private final Runnable mProgressTick = new Runnable() {
		@Override
		public void run() {
			if (isPlaying() && readyPlayer() != null) {
				notifyProgress();
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	private AudioServiceController() {
	}

	public void bindAudioService(Context context) {
		bindAudioService(context, null);
	}

	/**
	 * The player lives in this process, so the connection is there at once; as a service
	 * connection does, the registered players are then told the state on the main looper.
	 */
	public void bindAudioService(Context context, AudioServiceConnectionListener listener) {
		if (listener != null) {
			listener.onConnectionSuccess();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyChange();
			}
		});
	}

	/** Stops the sound and lets the player go; the playlist is kept. */
	public void unbindAudioService(Context context) {
		synchronized (this) {
			mPlaying = false;
			mPrepared = false;
			mPreparing = false;
			mGeneration++;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(mProgressTick);
				synchronized (AudioServiceController.this) {
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}
				}
			}
		});
		notifyChange();
	}

	public void addAudioPlayer(IAudioPlayer player) {
		synchronized (mAudioPlayers) {
			if (!mAudioPlayers.contains(player)) {
				mAudioPlayers.add(player);
			}
		}
	}

	public void removeAudioPlayer(IAudioPlayer player) {
		synchronized (mAudioPlayers) {
			mAudioPlayers.remove(player);
		}
	}

	/**
	 * Replaces the playlist and starts the item at position. The flag is VLC's "no video"; this
	 * player plays sound only.
	 */
	public void loadMedia(List<Media> mediaList, int position, boolean noVideo) {
		synchronized (this) {
			mMediaList = new ArrayList<Media>(mediaList);
			mPosition = position;
		}
		openCurrent();
	}

	public void play() {
		boolean open, changed;
		synchronized (this) {
			if (getCurrentMedia() == null) {
				return;
			}
			changed = !mPlaying;
			mPlaying = true;
			open = !mPrepared && !mPreparing;
		}
		if (open) {
			// the last attempt failed or the player was let go: open the track again
			openCurrent();
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				MediaPlayer player = readyPlayer();
				if (player != null && isPlaying() && !player.isPlaying()) {
					player.start();
					startProgress();
				}
			}
		});
		if (changed) {
			notifyChange();
		}
	}

	/** Pauses; the players are told only when it was playing, as a player reports no event otherwise. */
	public void pause() {
		boolean changed;
		synchronized (this) {
			changed = mPlaying;
			mPlaying = false;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				MediaPlayer player = readyPlayer();
				if (player != null && player.isPlaying()) {
					player.pause();
				}
			}
		});
		if (changed) {
			notifyChange();
		}
	}

	/** Moves to the next item; at the end of the list nothing changes. */
	public void next() {
		synchronized (this) {
			if (!hasNext()) {
				return;
			}
			mPosition++;
		}
		openCurrent();
	}

	/** Moves to the previous item; at the start of the list nothing changes. */
	public void previous() {
		synchronized (this) {
			if (!hasPrevious()) {
				return;
			}
			mPosition--;
		}
		openCurrent();
	}

	public synchronized boolean hasNext() {
		return mPosition + 1 < mMediaList.size();
	}

	public synchronized boolean hasPrevious() {
		return mPosition > 0;
	}

	public synchronized boolean isPlaying() {
		return mPlaying;
	}

	/** The position in ms, or -1 while no track is ready. */
	public synchronized int getTime() {
		return mPrepared && mPlayer != null ? mPlayer.getCurrentPosition() : -1;
	}

	/** The length in ms, or 0 while no track is ready. */
	public synchronized int getLength() {
		return mPrepared && mPlayer != null ? mPlayer.getDuration() : 0;
	}

	public void setTime(final long time) {
		synchronized (this) {
			if (!mPrepared) {
				mPendingSeek = time;
				return;
			}
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				MediaPlayer player = readyPlayer();
				if (player != null) {
					player.seekTo((int) time);
				}
			}
		});
		notifyProgress();
	}

	public synchronized Media getCurrentMedia() {
		return mPosition >= 0 && mPosition < mMediaList.size() ? mMediaList.get(mPosition) : null;
	}

	public synchronized String getCurrentMediaLocation() {
		Media media = getCurrentMedia();
		return media == null ? null : media.getLocation();
	}

	public synchronized List<Media> getCurrentMediaList() {
		return new ArrayList<Media>(mMediaList);
	}

	/** Starts the current item from its beginning, dropping the previous track's player. */
	private void openCurrent() {
		final Media media;
		final int generation;
		synchronized (this) {
			media = getCurrentMedia();
			mPlaying = media != null;
			mPrepared = false;
			mPreparing = media != null;
			mPendingSeek = 0;
			generation = ++mGeneration;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(mProgressTick);
				MediaPlayer player;
				synchronized (AudioServiceController.this) {
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}
					if (media == null || generation != mGeneration) {
						// nothing to play, or a later opening takes over
						return;
					}
					player = new MediaPlayer();
					mPlayer = player;
					mPlayerGeneration = generation;
				}
				player.setOnPreparedListener(mPlayerListener);
				player.setOnCompletionListener(mPlayerListener);
				player.setOnErrorListener(mPlayerListener);
				try {
					player.setDataSource(media.getLocation());
					player.prepareAsync();
				} catch (Exception e) {
					onPlayerError(player);
				}
			}
		});
		notifyChange();
	}

	private final PlayerListener mPlayerListener = new PlayerListener();

	private class PlayerListener implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			long seek;
			boolean play;
			synchronized (AudioServiceController.this) {
				if (!isCurrent(mp)) {
					return;
				}
				mPreparing = false;
				mPrepared = true;
				seek = mPendingSeek;
				mPendingSeek = 0;
				play = mPlaying;
			}
			if (seek > 0) {
				mp.seekTo((int) seek);
			}
			if (play) {
				mp.start();
				startProgress();
			}
			notifyChange();
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!isCurrent(mp)) {
				return;
			}
			if (hasNext()) {
				next();
			} else {
				synchronized (AudioServiceController.this) {
					mPlaying = false;
				}
				notifyChange();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (isCurrent(mp)) {
				onPlayerError(mp);
			}
			return true;
		}
	}

	/** The track cannot be played: stop, keep the list and position, tell the players. */
	private void onPlayerError(MediaPlayer player) {
		synchronized (this) {
			mPlaying = false;
			mPreparing = false;
			mPrepared = false;
			mPlayer = null;
		}
		player.release();
		notifyChange();
	}

	private synchronized boolean isCurrent(MediaPlayer player) {
		return player == mPlayer && mPlayerGeneration == mGeneration;
	}

	/** The player of the current track once it is ready, else null. */
	private synchronized MediaPlayer readyPlayer() {
		return mPrepared ? mPlayer : null;
	}

	private void startProgress() {
		mHandler.removeCallbacks(mProgressTick);
		mHandler.postDelayed(mProgressTick, PROGRESS_INTERVAL);
	}

	private void notifyChange() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (IAudioPlayer player : players()) {
					player.update();
					player.updateProgress();
				}
			}
		});
	}

	private void notifyProgress() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (IAudioPlayer player : players()) {
					player.updateProgress();
				}
			}
		});
	}

	/** A copy, since players remove themselves while being told. */
	private List<IAudioPlayer> players() {
		synchronized (mAudioPlayers) {
			return new ArrayList<IAudioPlayer>(mAudioPlayers);
		}
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}
}
