/*
 * Binds a list of PlayRecord entries to rows of the music_item layout, showing each record's icon,
 * name, artist and last played position. setListItem swaps the list reference and clearRecord
 * drops it. While the list is null, getCount reports zero rows.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.PlayRecord;
import com.landalin.jntv.db.Dynamic;

import java.util.List;

import org.videolan.vlc.Util;

import uk.co.senab.photoview.DisplayOptions;

public class PlayRecordAdapter extends BaseAdapter {
	private List<PlayRecord> listMusic;
	private Context context;

	public PlayRecordAdapter(Context context, List<PlayRecord> listMusic) {
		this.context = context;
		this.listMusic = listMusic;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must notify
	 * before the list view will redraw with the new entries.
	 */
	public void setListItem(List<PlayRecord> listMusic) {
		this.listMusic = listMusic;
	}

	/**
	 * Nulling the list makes getCount return 0, and the notify then makes the list view drop every
	 * row.
	 */
	public void clearRecord() {
		listMusic = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listMusic == null ? 0 : listMusic.size();
	}

	@Override
	public PlayRecord getItem(int position) {
		return listMusic.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when one is given and keeps the looked-up child views in a ViewHolder
	 * tag, so findViewById runs only once for each inflated row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.music_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.music_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.music_item_name);
			holder.artist = (TextView) convertView.findViewById(R.id.music_item_singer);
			holder.time = (TextView) convertView.findViewById(R.id.music_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PlayRecord item = getItem(position);
		ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(item.getIcon()), holder.icon,
				DisplayOptions.musicOpts());
		holder.name.setText(item.getName());
		holder.artist.setText("by " + item.getArtist()); //$NON-LOCALIZED-STRING$
		// played stays 0 when getPlayed is null or not a whole number, because parseInt throws and
		// the catch ignores it. For example, "abc" shows a zero time, while "90000" is passed to
		// millisToString as 90000.
		int played = 0;
		try {
			played = Integer.parseInt(item.getPlayed());
		} catch (Exception e) {}
		holder.time.setText("上次播放到：" + Util.millisToString(played));
		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView name, artist, time;
	}
}
