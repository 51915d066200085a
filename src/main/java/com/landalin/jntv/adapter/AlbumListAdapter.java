/*
 * Lists albums with a cover, name, creator, audio count, label and creation time, plus a download
 * button on each row. setData, appendData and remove replace, extend or shrink the array, and each
 * requests a redraw. Pressing download starts a Model14 query over D_Audio for that album and
 * hands it the callback set by setCallback; without a callback the button does nothing.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.Model14;
import com.landalin.jntv.model.ModelCallback;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class AlbumListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private JSONArray mArray;
	private ImageLoader mImageLoader;
	/**
	 * Passed to the audio query started from a row's download button.
	 */
	private ModelCallback mDownloadCallback;

	public AlbumListAdapter(Context ctx) {
		mLayoutInflater = LayoutInflater.from(ctx);
		mImageLoader = ImageLoader.getInstance();
	}
	
	public void setCallback(ModelCallback cb){
		mDownloadCallback = cb;
	}

	public void setData(JSONArray arr) {
		mArray = arr;
		notifyDataSetChanged();
	}

	public void appendData(JSONArray arr) {
		// Null or empty input changes nothing and triggers no redraw. Otherwise each entry is
		// appended in order, and the array is created on first use.
		if(arr==null||arr.length()<=0) return;
		if(mArray==null){
			mArray = new JSONArray();
		}
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			mArray.put(obj);
		}
		notifyDataSetChanged();
	}
	
	public void remove(int position){
		if(mArray!=null){
			// Builds a new array that leaves out every entry equal to the one at the given
			// position. If the position is out of range, optJSONObject gives null and the array is
			// rebuilt with the same entries.
			JSONObject deleteObj = mArray.optJSONObject(position);
			JSONArray newArray = new JSONArray();
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject obj = mArray.optJSONObject(i);
				if(!obj.equals(deleteObj)){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		H h;
		if (convertView == null) {
			h = new H();
			convertView = mLayoutInflater.inflate(R.layout.listitem_album, null);
			h.albumCover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
			h.albumName = (TextView) convertView.findViewById(R.id.tv_album_name);
			h.albumAuthor = (TextView) convertView.findViewById(R.id.tv_album_artist);
			h.albumInfo = (TextView) convertView.findViewById(R.id.tv_album_info);
			h.albumReleaseTime = (TextView) convertView.findViewById(R.id.tv_album_release_time);
			h.downloadView = (Button) convertView.findViewById(R.id.btn_download_audio);
			convertView.setTag(h);
		} else {
			h = (H) convertView.getTag();
		}
		final JSONObject item = getItem(position);
		if(item!=null){
			mImageLoader.displayImage(Dynamic.getPhotoUrl(item.optString("Icon")), h.albumCover, 
					DisplayOptions.imageOpts());
			h.albumName.setText(getItem(position).optString("Name"));
			h.albumAuthor.setText(String.format("创建人:%s", item.optString("F_CRUserName")));
			h.albumInfo.setText(String.format("声音数:%s  标签:%s", item.optString("AudioCount"),item.optString("Label")));
			// The creation date is formatted against the current time, which is taken fresh on
			// each bind.
			h.albumReleaseTime.setText(Dynamic.formatReleaseTime(new Date(), item.optString("F_CRDATE")));
			
			// The listener is replaced on every bind so that a recycled row acts on the item it
			// currently shows.
			h.downloadView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mDownloadCallback!=null){
						// Queries D_Audio rows whose AlbumID equals this album's RowKey. F_CHDATE
						// and "1" are passed as the remaining query arguments, with a range of 0
						// to Integer.MAX_VALUE.
						Model14 queryAudioTask = new Model14(mDownloadCallback, "D_Audio" ,"AlbumID" ,item.optString("RowKey"), "F_CHDATE", "1", 0, Integer.MAX_VALUE);
						queryAudioTask.execute();
					}
				}
			});
		}

		return convertView;
	}

	private class H {
		private TextView albumAuthor;
		private TextView albumName;
		private TextView albumInfo;
		private TextView albumReleaseTime;
		private ImageView albumCover;
		private Button downloadView;
	}

	

}
