/*
 * Application singleton that sets up process-wide services at startup and holds user and playback
 * state shared by the rest of the app. onCreate starts push, a connectivity receiver and the
 * download service, applies the saved locale, stores the static instance behind getAppContext,
 * configures the image loader and binds the audio service with a play-state listener; onTerminate
 * undoes the push, loader, service, listener and receiver steps. The listener saves the logged-in
 * user's play position whenever playback is paused, and the sleep-timer fields with
 * StopTimeAsyncTask pause playback once a chosen delay runs out.
 */
package com.landalin.jntv.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.db.DBUserSetting;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.LoginUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.BitmapCache;
import org.videolan.vlc.MediaDatabase;
import org.videolan.vlc.gui.audio.AudioUtil;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public class JNTVApplication extends Application {
	public static final String TAG = "VLC/VLCApplication";
	public static final String ROOT_DIR_NAME = "JNTV";
	/**
	 * Computed once at class load as the external storage path plus "JNTV" and a trailing
	 * separator, so callers can append a file name directly.
	 */
	public static final String ROOT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ ROOT_DIR_NAME + File.separator;

	public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
	/**
	 * Pending sleep timer, or null when none is running; closeStopTime cancels and clears it.
	 */
	private StopTimeAsyncTask stopTimeTask;

	@Override
	public void onCreate() {
		super.onCreate();

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// resumePush turns delivery back on in case stopPush, from onTerminate or stopPush below,
		// left it stopped.
		JPushInterface.resumePush(this);

		// set global network change listener
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Fires on every connectivity change; the receiver is unregistered again in onTerminate.
		registerReceiver(myNetReceiver, mFilter);

		// 启动后台下载
		Intent itstart = new Intent(this, DownloadService.class);
		startService(itstart);

		/* Get a handle to the global SharedPreferences */
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		/* Set the Locale according to settings */
		final String str = pref.getString("set_locale", "");
		// An empty or missing "set_locale" keeps the system locale untouched.
		if (str != null && !str.equals("")) {
			Locale locale;
			// "zh-TW" is tested before the "zh" prefix so it keeps traditional Chinese; "zh-CN"
			// gives CHINA, "bn" gives bn_IN, and e.g. "fr-CA" falls to the last branch and becomes
			// plain "fr".
			if (str.equals("zh-TW"))
				locale = Locale.TRADITIONAL_CHINESE;
			else if (str.startsWith("zh"))
				locale = Locale.CHINA;
			else if (str.equals("pt-BR"))
				locale = new Locale("pt", "BR");
			else if (str.equals("bn-IN") || str.startsWith("bn"))
				locale = new Locale("bn", "IN");
			else {
				// keep only the language part before the first '-'
				String language = str;
				if (str.contains("-"))
					language = str.substring(0, str.indexOf('-'));
				locale = new Locale(language);
			}
			// Both the JVM default and the resource configuration are set, so formatting and
			// resource lookup use the same locale.
			Locale.setDefault(locale);
			final Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}

		// Until this line runs, getAppContext and getAppResources return null.
		instance = this;

		MediaDatabase.getInstance(this);

		AudioUtil.prepareCacheFolder(this);

		// Init the ImageLoader
		final File cacheDir = StorageUtils.getCacheDirectory(this);

		// 1.Create global config
		ImageLoaderConfiguration customizeConfig = new ImageLoaderConfiguration.Builder(
				this).memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3) // 线程池内加载的数量
				.defaultDisplayImageOptions(DisplayOptions.imageOpts())
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheSize(20 * 1024 * 1024).diskCacheFileCount(50)
				// 可以缓存的文件数量
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 用hashCode命名缓存文件
					.imageDownloader(new BaseImageDownloader(this))
					.imageDecoder(new BaseImageDecoder(false))
					.defaultDisplayImageOptions(DisplayImageOptions
							.createSimple())
					.writeDebugLogs() // 打印debug log
					.build();

		// 2.Init ImageLoader with created configuration
		ImageLoader.getInstance().init(customizeConfig);

		// The listener is removed and the service unbound in onTerminate, in the reverse of this
		// order.
		AudioServiceController.getInstance().bindAudioService(this);
		AudioServiceController.getInstance().addAudioPlayer(mPlayStateListener);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		JPushInterface.stopPush(this);

		ImageLoader.getInstance().destroy();

		// 关闭后台下载
		Intent itstart = new Intent(this, DownloadService.class);
		stopService(itstart);

		// VLC
		AudioServiceController.getInstance().removeAudioPlayer(mPlayStateListener);
		AudioServiceController.getInstance().unbindAudioService(this);

		if (myNetReceiver != null) {
			unregisterReceiver(myNetReceiver);
		}
	}

	/**
	 * Play-state callback; update saves a position only when someone is logged in and playback is
	 * not playing, i.e. at a pause or stop.
	 */
	private IAudioPlayer mPlayStateListener = new IAudioPlayer() {

		@Override
		public void updateProgress() {
		}

		@Override
		public void update() {
			AudioServiceController asc = AudioServiceController.getInstance();
			// if there is a user login and it is now paused
			if (LoginUtils.isSomeoneLogin(JNTVApplication.getAppContext()) && !asc.isPlaying()) {
				final Media m = asc.getCurrentMedia();
				// Skips media with no audio id and any location ending in ".m3u8".
				if (m != null && m.getAudioId() != null && !m.getLocation().endsWith(".m3u8")) {

					// The time is read here, before the thread starts, so the stored value is the
					// position at the moment of the pause.
					final String played = String.valueOf(asc.getTime());

					// 存库
					Runnable r = new Runnable() {
						public void run() {
							getPlayRecorder(getLoginUser().getUserId()).insert(m, played);
						}
					};
					(new Thread(r)).start();
				}
			}
		}
	};
	private DBPlayRecord mPlayRecord;

	/**
	 * Keeps one DBPlayRecord and replaces it only when the requested user id differs from the one
	 * it was built for, so switching accounts writes to the new user's record.
	 */
	private DBPlayRecord getPlayRecorder(String userId) {
		// if there is a different user login
		if (mPlayRecord == null || !userId.equals(mPlayRecord.getUserId())) {
			mPlayRecord = new DBPlayRecord(getApplicationContext(), userId);
		}
		return mPlayRecord;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.w(TAG, "System is running low on memory");

		// Frees both the in-memory bitmap cache and the image loader's disk cache.
		BitmapCache.getInstance().clear();

		ImageLoader.getInstance().clearDiskCache();
	}

	private static JNTVApplication instance;

	public static Context getAppContext() {
		return instance;
	}

	public static Resources getAppResources() {
		return instance == null ? null : instance.getResources();
	}

	private LoginUser mLoginUser;

	public void clearLoginUser() {
		mLoginUser = null;
	}

	/**
	 * Lazily loaded from the "login" preferences; after clearLoginUser the next call rereads them.
	 */
	public LoginUser getLoginUser() {
		if (mLoginUser == null) {
			mLoginUser = LoginUser.fromLocal(getSharedPreferences("login", 0));
		}
		return mLoginUser;
	}

	/**
	 * push配置
	 * 
	 * @param userTag
	 */
	public void setPushTag(String userTag) {
		startPush();
		// tag
		Set<String> tagSet = new HashSet<String>();
		// A null or empty tag leaves the set empty, so an empty set is passed to setTags.
		if (!TextUtils.isEmpty(userTag)) {
			tagSet.add(userTag);
		}
		JPushInterface.setTags(this, tagSet, null);
	}

	public void setPushAlias(String alias) {
		// alias
		if (alias == null)
			alias = "";
		JPushInterface.setAlias(this, alias, null);
	}

	// 开启极光推送服务
	public void startPush() {
		// Checking first means resumePush is only called when push is actually stopped.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
	}

	// 停止极光推送服务
	public void stopPush() {
		if (!JPushInterface.isPushStopped(this)) {
			JPushInterface.stopPush(this);
		}
	}

	// 监听网络变化
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only non-Wi-Fi connections can lead to the warning dialog.
			int type = HttpUtil.getConnectedType(context);
			if (type != ConnectivityManager.TYPE_WIFI) {
				// 非wifi情况下
				String userId = getLoginUser().getUserId();
				// With no user id the dialog is always shown; a user with no stored setting gets
				// no dialog, and one whose OnlyWiFi is 0 gets it.
				if (null == userId || "".equals(userId)) {
					mHandler.sendEmptyMessage(0);
				} else {
					DBUserSetting sql = new DBUserSetting(getAppContext(), userId);
					if (null != sql.queryUserSetting(userId)) {
						// 非仅在WiFi下显示提示框
						if (sql.queryUserSetting(userId).getOnlyWiFi() == 0) {
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			}
		}
	};

	/**
	 * Created on the main thread with the application, so handleMessage shows the dialog on the UI
	 * thread even though the receiver only posts a message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HttpUtil.setWiFiDialog(getAppContext());
		}
	};

	/**
	 * In-memory profile cache filled by callers; nothing here loads or persists these values.
	 */
	private Bitmap aUserIcon;
	private int aUserType;
	private String aUserNickName;

	// 头像缓存
	public Bitmap getaUserIcon() {
		return aUserIcon;
	}

	public void setaUserIcon(Bitmap aUserIcon) {
		this.aUserIcon = aUserIcon;
	}

	// 用户类型
	public int getaUserType() {
		return aUserType;
	}

	public void setaUserType(int aUserType) {
		this.aUserType = aUserType;
	}

	// 昵称缓存
	public String getaUserNickName() {
		return aUserNickName;
	}

	public void setaUserNickName(String aUserNickName) {
		this.aUserNickName = aUserNickName;
	}

	// 定时关闭
	private long mClockStart;
	/**
	 * Timer state: start time and delay in milliseconds, both 0 and mAutoCloseOn false when no
	 * timer is set.
	 */
	private long mClockDistance;
	private boolean mAutoCloseOn = false;

	public long getLastMillionSecond() {
		// Remaining time is start + delay - now; e.g. start 1000, delay 60000, now 31000 gives
		// 30000 ms left.
		return (-System.currentTimeMillis()) + mClockStart + mClockDistance;
	}

	public boolean isClockRunning() {
		return mAutoCloseOn;
	}

	public long getClockStart() {
		return mClockStart;
	}

	public long getClockDistance() {
		return mClockDistance;
	}

	/**
	 * Resets all timer fields and cancels the task with interruption, so the pending pause never
	 * happens.
	 */
	public void closeStopTime() {
		mClockDistance = 0;
		mClockStart = 0;
		mAutoCloseOn = false;

		if (stopTimeTask != null) {
			stopTimeTask.cancel(true);
			stopTimeTask = null;
		}
	}

	/**
	 * Records the start time and delay before launching the task so getLastMillionSecond is valid
	 * at once.
	 */
	public void setStopTime(long millisecond) {
		mClockStart = System.currentTimeMillis();
		mClockDistance = millisecond;
		mAutoCloseOn = true;

		stopTimeTask = new StopTimeAsyncTask();
		// On the pool: on the default serial executor the sleep would hold back every other task (all server calls).
		stopTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, millisecond);
	}

	private class StopTimeAsyncTask extends AsyncTask<Long, Void, Void> {

		@Override
		protected Void doInBackground(Long... params) {
			long lastTime = params[0];
			try {
				// An interrupt from cancel(true) ends the sleep early; the exception is only
				// printed.
				Thread.currentThread().sleep(lastTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after a full sleep only; a cancelled task never reaches
			// here, so playback is not paused.
			mAutoCloseOn = false;
			AudioServiceController mAudioController = AudioServiceController.getInstance();
			mAudioController.pause();
		}
	}

}
