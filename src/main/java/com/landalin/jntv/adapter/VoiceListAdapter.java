/*
 * Binds a list of audio entries from a JSONArray, each row showing icon, name, release time,
 * uploader, a stats line, a play/pause button, a download button and an approval marker. The data
 * can be replaced, appended, changed at one index or shortened, and every change except an empty
 * append redraws the list. A play tap builds a Media list from the whole array and hands it with
 * the row's position to VLCTool. A download tap calls prepare2Download, which looks up an existing
 * DBDownload record by the entry's RowKey and, by its status, shows a message, rebroadcasts that
 * record, or calls add2DownloadQueue to store a new record and broadcast an ADD_TASK intent.
 * playPauseLiveMedia toggles or loads a single Media and logs a play record when a user is logged
 * in.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.VLCTool;

import droid.juning.li.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

import uk.co.senab.photoview.DisplayOptions;

public class VoiceListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private JSONArray mArray;
	private AudioServiceController mController;
	
	public VoiceListAdapter(Context context) {
		mContext = context;
		mController = AudioServiceController.getInstance();
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}
	
	public void setData(JSONArray arr) {
		mArray = arr;
		notifyDataSetChanged();
	}
	
	public JSONArray getData() {
		return mArray;
	}
	
	public void appendData(JSONArray arr) {
		// A null or empty argument leaves the data unchanged and skips the redraw.
		if (arr != null && arr.length() > 0) {
			if (mArray == null) {
				mArray = new JSONArray();
			}
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				mArray.put(obj);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Overwrites the entry at position; the list is redrawn even when no data is set.
	 */
	public void replace(int position, JSONObject newObject){
		try {
			if (mArray != null)
				mArray.put(position, newObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	/**
	 * Removal rebuilds the array without the entry found at position. JSONObject equality is by
	 * reference, so only that instance is dropped, and if the same instance is stored twice both
	 * copies go. A position out of range yields a null deleteObj, so nothing is removed.
	 */
	public void remove(int position) {
		if (mArray != null) {
			JSONObject deleteObj = mArray.optJSONObject(position);
			JSONArray newArray = new JSONArray();
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject obj = mArray.optJSONObject(i);
				if (!obj.equals(deleteObj)) {
					newArray.put(obj);
				}
			}
			mArray = newArray;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AudioHolder holder = null;
		// Child views are looked up only for newly inflated rows; recycled rows reuse the holder
		// from the tag.
		if(convertView == null) {
			holder = new AudioHolder();
			convertView = mLayoutInflater.inflate(R.layout.listitem_audio, null);
			holder.audioIcon = (ImageView) convertView.findViewById(R.id.iv_audio_icon);
			holder.playPauseBtn = (ImageButton) convertView.findViewById(R.id.btn_play_pause);
			holder.audioName = (TextView) convertView.findViewById(R.id.tv_audio_name);
			holder.audioReleaseTime = (TextView) convertView.findViewById(R.id.tv_audio_release_time);
			holder.audioArtist = (TextView) convertView.findViewById(R.id.tv_audio_artist);
			holder.audioExtras = (TextView) convertView.findViewById(R.id.tv_audio_extras);
			holder.downloadAudiobtn = (RadioButton) convertView.findViewById(R.id.btn_download_audio);
			holder.notApproved = (ImageView) convertView.findViewById(R.id.iv_not_approved);
			convertView.setTag(holder);
		} else {
			holder = (AudioHolder) convertView.getTag();
		}
		final JSONObject item = getItem(position);
		if (item != null) {
			final String audioName = item.optString("Name");
			String audioIcon = Dynamic.getPhotoUrl(item.optString("Icon"));
			String audioLocation = Dynamic.formURL(item.optString("FileGuid"));
			
			holder.audioName.setText(audioName);
			mImageLoader.displayImage(audioIcon, holder.audioIcon, DisplayOptions.imageOpts());
			mImageLoader.displayImage(audioIcon, holder.audioIcon, DisplayOptions.imageOpts(), new MyImageLoadingListener(holder.audioIcon));
			// Checks the player state with this class's own isMediaPlaying, at bind time only.
			holder.playPauseBtn.setImageResource(isMediaPlaying(audioLocation) ? R.drawable.ic_suspend : R.drawable.ic_play);
			holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {// add playListener
				public void onClick(View v) {
					try {
						ArrayList<Media> list = new ArrayList<Media>();
						// mArray is read when the button is tapped, so later appends or removals
						// are included, while position is the one captured at bind.
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject item = mArray.getJSONObject(i);
							Media m = Media.fromJSON(item);
							list.add(m);
						}
						VLCTool.playPauseLiveMedia(mController, list, position);
					} catch (Exception e) {
					}
				}
			});
			holder.audioReleaseTime.setText(Dynamic.formatReleaseTime(new Date(), item.optString("F_CRDATE")));
			holder.audioArtist.setText("by " + item.optString("F_CRUserName"));
			// Length is parsed as a whole number and multiplied by 1000 for millisToString; for
			// "95" that gives 95000 ms. A missing or non-numeric value gives 0.
			long total = 0;
			try {
				total = Long.parseLong(item.optString("Length")) * 1000;
			} catch (Exception e) {
				total = 0;
			}
			holder.audioExtras.setText("播放:" + item.optString("PlayTimes") + "　赞:" + item.optString("PraiseTimes") 
								+ "　评论:" + item.optString("CommentTimes") + "　时间:" + Util.millisToString(total));
			// The radio button works as a one-shot trigger: after acting it is unchecked again,
			// which fires this listener with false and does nothing, so the next tap can check it
			// again.
			holder.downloadAudiobtn.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked){
								// FileGuid becomes the download URL through getPanURL; RowKey is
								// the code used to find an existing download record; the whole
								// item is stored as JSON text.
								String url = item.optString("FileGuid");
								String code = item.optString("RowKey");
								url = Dynamic.getPanURL(url);
								prepare2Download(url,code,audioName,String.valueOf(item));
								buttonView.setChecked(false);
								
							}
							
						}
					}
					);
			// The marker is hidden only when F_SYZT is exactly "2"; any other value, including a
			// missing one, shows it.
			holder.notApproved.setVisibility(item.optString("F_SYZT").equals("2") ? View.INVISIBLE : View.VISIBLE);
		}
		
		return convertView;
	}
	
	private class AudioHolder {
		private ImageView audioIcon;
		private ImageButton playPauseBtn;
		private TextView audioName;
		private TextView audioReleaseTime;
		private TextView audioArtist;
		private TextView audioExtras;
		private RadioButton downloadAudiobtn;
		private ImageView notApproved;
	}
	
	private class MyImageLoadingListener implements ImageLoadingListener {
		
		private ImageView photo;
		private Bitmap defaultbitmap;

		private MyImageLoadingListener(ImageView imageView) {
			photo=imageView;
			defaultbitmap=BitmapFactory.decodeResource(mContext.getResources(),  R.drawable.default_icon);
		}

		@Override
		public void onLoadingCancelled(String loadedImageUri, View arg1) {
		

		}

		@Override
		public void onLoadingFailed(String loadedImageUri, View arg1, FailReason arg2) {
			if(loadedImageUri.equals(photo.getTag()))
			{
				photo.setImageBitmap(defaultbitmap);
			}
		}
		
		@Override
		public void onLoadingStarted(String loadedImageUri, View arg1) {
			
			if(loadedImageUri.equals(photo.getTag()))
			{
				photo.setImageBitmap(defaultbitmap);
			}	
		}

		@Override
		public void onLoadingComplete(String loadedImageUri, View view, Bitmap bitmap) {
			if(loadedImageUri.equals(photo.getTag()))
			{
				photo.setImageBitmap(bitmap);
			}
		}
		
	}
	
	private void prepare2Download(String requestURL,
			String code, String name,String audioJson) {
		
		// Without mounted external storage, only a message is shown and nothing is queued.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(JNTVApplication.getAppContext(), "请插入sd卡，稍后再试！！", Toast.LENGTH_SHORT)
					.show();
			
		} else {
			DownloadBean download = new DownloadBean();
			// Looks for a record with this code; with none, a new download is queued and the
			// method returns before the status switch.
			List<DownloadBean> downloadBeanList = DBDownload
					.getInstance(JNTVApplication.getAppContext())
					.queryMediaByCodeDownloading(code);
			if (downloadBeanList != null && downloadBeanList.size()>0) {
				download = downloadBeanList.get(0);
			} else {
				add2DownloadQueue(requestURL, code, name, audioJson);
				Toast.makeText(JNTVApplication.getAppContext(),
						"文件已经加入下载列表！！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Branches on the first matching record's status. Status 2 checks that the saved file
			// exists and queues the download again if it does not. Status 1 or 100 only shows a
			// message. Status 0 rebroadcasts the existing record with status "1" when a network is
			// available. Status -1 and any other number queue a new record. A non-numeric status
			// throws here.
			switch (Integer.parseInt(download.getStatus())) {
			case 2:
				File f = new File(download.getFilePath());
				if (!f.exists()) {// 文件被删除了，需要重新下载
					add2DownloadQueue(requestURL, code, name, audioJson);
				} else {
					Toast.makeText(JNTVApplication.getAppContext(),
							"文件已经下载完成！！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
			case 100:
				Toast.makeText(JNTVApplication.getAppContext(),
						"文件已经加入下载列表！！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				if (HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())) {
					download.setStatus("1");
					// Same action string as in add2DownloadQueue, so both paths reach the same
					// receiver.
					Intent intent = new Intent("com.landalin.jntv.activity.DownloadService.ADD_TASK");
					intent.putExtra("downloadObject", download);
					JNTVApplication.getAppContext().sendBroadcast(intent);

					Toast.makeText(JNTVApplication.getAppContext(),
							"文件已经加入下载列表！！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(JNTVApplication.getAppContext(),
							"现在没有网络连接，请稍后再试！！", Toast.LENGTH_SHORT).show();
				}

				break;
			case -1:
				add2DownloadQueue(requestURL, code, name, audioJson);
				Toast.makeText(JNTVApplication.getAppContext(),
						"文件已经加入下载列表！！", Toast.LENGTH_SHORT).show();
				break;
			default:
				add2DownloadQueue(requestURL, code, name, audioJson);
				Toast.makeText(JNTVApplication.getAppContext(),
						"文件已经加入下载列表！！", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
	
	public void add2DownloadQueue(String urlString, String playcode,
			String pName, String videojson) {
		// An empty name is given a fallback file name before the path is built.
		if ("".equals(pName)) {
			pName = "未知.mp3";
		}
		// 确保保存目录存在
		FileUtils.ensureFileExists(
				DBDownload.resDownloadDir, true);

		// A new record starts with zero lengths, media ID "0" and status "1", and is saved to the
		// download directory under the sanitised name, so two items with the same name map to the
		// same path.
		DownloadBean downloadBean = new DownloadBean();
		downloadBean.setCode(playcode);
		downloadBean.setDownloadedLength("0");
		downloadBean.setMediaID("0");
		downloadBean
				.setStatus("1");
		downloadBean.setName(pName);
		downloadBean.setFilePath(DBDownload.resDownloadDir
				+ toFileName(pName));
		downloadBean.setFileURI(urlString);
		downloadBean.setSumLength("0");
		downloadBean.setDownloadDate(FileUtil.getStandTime());
		downloadBean.setAudioJson(videojson);

		DBDownload dbDownload = DBDownload.getInstance(JNTVApplication
				.getAppContext());
		// The record is written to the database before the broadcast, so a later lookup by code
		// finds it.
		dbDownload.updateDownloadBean(downloadBean);

		Intent intent = new Intent("com.landalin.jntv.activity.DownloadService.ADD_TASK");
		intent.putExtra("downloadObject", downloadBean);
		JNTVApplication.getAppContext().sendBroadcast(intent);
	}
	
	/**
	 * Turns a name into a single path segment: "a/b\c" becomes "a_b_c". "." and "..", which would
	 * point at a directory, fall back to the default name.
	 */
	private static String toFileName(String name) {
		String fileName = name.replace('/', '_').replace('\\', '_');
		if (".".equals(fileName) || "..".equals(fileName)) {
			return "未知.mp3";
		}
		return fileName;
	}
	
	/**
	 * True only when the controller's current location equals this URL and it reports playing; a
	 * null current location gives false.
	 */
	private boolean isMediaPlaying(String videoUrl) {
		boolean isContains = false;
		String currentM = mController.getCurrentMediaLocation();
		if (currentM != null && currentM.equals(videoUrl)) {
			isContains = mController.isPlaying();
		}
		return isContains;
	}

	/**
	 * Tapping the media already loaded toggles pause and play. Any other media replaces the queue
	 * with a one-item list started at index 0.
	 */
	private void playPauseLiveMedia(Media media) {
		String currentM = mController.getCurrentMediaLocation();
		if (currentM != null && currentM.equals(media.getLocation())) {
			if (mController.isPlaying()) {
				mController.pause();
			} else {
				mController.play();
			}
		} else {
			List<Media> listMedia = new ArrayList<Media>();
			listMedia.add(media);
			mController.loadMedia(listMedia, 0, false);
			
			// The play is recorded only when a user is logged in, under that user's ID.
			LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
			if (loginUser != null) {
				DBPlayRecord dbpr = new DBPlayRecord(mContext, loginUser.getUserId());
				dbpr.insert(media, "");
			}
		}
	}
}
