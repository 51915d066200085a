/*
 * Binds a grid of audio items held in a JSONArray, each cell showing a name, a square icon sized
 * from the screen width and a play/pause button. The icon is loaded asynchronously; the cell's URL
 * is stored as the view tag first, and the listener sets the bitmap only if the tag still matches,
 * so a recycled cell does not get an older cell's image. A play tap turns every array entry into a
 * Media and passes the list with the tapped position to VLCTool.playPauseLiveMedia. setAudios
 * swaps the data without notifying, so the caller must refresh the grid.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.VLCTool;
import com.landalin.jntv.view.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import uk.co.senab.photoview.DisplayOptions;

public class VoiceAdapter extends BaseAdapter{
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mLayoutInflater;
	private int mImageSize = 0;
	private AudioServiceController mController;
	/**
	 * Used only to divide the screen width when sizing icons.
	 */
	private final int mNumOfCulumns;
	private JSONArray mArray;
	
	public VoiceAdapter(Context context, int numOfCols) {
		mContext = context;
		mController = AudioServiceController.getInstance();
		mNumOfCulumns = numOfCols;
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		
		// Worked example: density 2, widthPixels 1080 and 3 columns give 30dp = 60 px, 1080 / 3 =
		// 360, so icons are 300 px square; the division is integer.
		int _30dp = (int) (30 * context.getResources().getDisplayMetrics().density);
		mImageSize = (context.getResources().getDisplayMetrics().widthPixels / mNumOfCulumns - _30dp);
	}
	
	public void setAudios(JSONArray arr) {
		// No notifyDataSetChanged here, unlike setData in the list adapters.
		mArray = arr;
	}
	
	public JSONArray getAudios() {
		return mArray;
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
		if (convertView == null) {
			holder = new AudioHolder();
			convertView = mLayoutInflater.inflate(R.layout.griditem_voice, null);
			holder.photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
			// Size is set once at inflation; recycled cells keep it.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mImageSize, mImageSize);
			holder.photo.setLayoutParams(layoutParams);
			holder.play = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (AudioHolder) convertView.getTag();
		}

		final JSONObject item = getItem(position);
		if (item != null) {
			final String audioName = item.optString("Name");
			String audioIcon = Dynamic.getPhotoUrl(item.optString("Icon"));
			String audioLocation = Dynamic.formURL(item.optString("FileGuid"));
			
			holder.name.setText(audioName);
			// The tag must be set before loadImage so the listener's URI comparison sees the
			// current URL.
			holder.photo.setTag(audioIcon);
			mImageLoader.loadImage(audioIcon, DisplayOptions.musicOpts(), new MyImageLoadingListener(holder.photo));
			// The icon reflects the player state only when the cell is bound, so it changes after
			// the grid redraws.
			holder.play.setImageResource(VLCTool.isMediaPlaying(mController, audioLocation) ? R.drawable.ic_suspend : R.drawable.ic_play);
			holder.play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						ArrayList<Media> list = new ArrayList<Media>();
						// The Media list follows the array's order, so position indexes the same
						// entry in the list as in the adapter.
						if (mArray != null && mArray.length() > 0) {
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject item = mArray.getJSONObject(i);
								Media m = Media.fromJSON(item);
								list.add(m);
							}
							VLCTool.playPauseLiveMedia(mController, list, position);
						}
					} catch (Exception e) {
					}
				}
			});
		}
		
		return convertView;
	}

	private class AudioHolder {
		private TextView name;
		private CircleImageView photo;
		private ImageView play;
	}
	
	private class MyImageLoadingListener implements ImageLoadingListener {

		private CircleImageView photo;
		private Bitmap defaultbitmap;
		
		private MyImageLoadingListener(CircleImageView imageView) {
			photo = imageView;
			// A default bitmap is decoded for each listener, that is, once per bind.
			defaultbitmap=BitmapFactory.decodeResource(mContext.getResources(),  R.drawable.default_icon);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String loadedImageUri, View view, Bitmap loadedImage) {
			// A completion for a URL the cell no longer shows is ignored.
			if(loadedImageUri.equals(photo.getTag()))
			{
				photo.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingFailed(String loadedImageUri, View view, FailReason failReason) {
			// On failure the default icon is shown, but only if the cell still wants this URL.
			if(loadedImageUri.equals(photo.getTag()))
			{
				photo.setImageBitmap(defaultbitmap);
			}
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
	}

}
