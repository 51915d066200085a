/*
 * Grid of album entries from a JSONArray, followed by one extra toggle cell. getCount is the array
 * length plus one, or zero when there is no array. The final position shows the expand or collapse
 * icon according to mExpanded, and the others show the entry's Icon through ImageLoader along with
 * its Name. Neither setData nor setExpanded redraws, so the caller has to notify the adapter
 * afterwards.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ExpandableGridAlbumAdapter extends BaseAdapter {

	private boolean mExpanded = false;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mSuggestWidth;
	private int mPhotoSize;
	private ImageLoader mImageLoader;
	private JSONArray mJsonArray;

	public ExpandableGridAlbumAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
	}

	public void setData(JSONArray object) {
		mJsonArray = object;
	}

	public void setExpanded(boolean expaned) {
		mExpanded = expaned;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Example: a width of 480 gives 480/4-12 = 108 pixel square photos. A width of zero or less
	 * keeps the old size.
	 */
	public void setSuggestWidth(int width) {
		mSuggestWidth = width;
		if (mSuggestWidth > 0) {
			mPhotoSize = mSuggestWidth / 4 - 12;
		}
	}

	@Override
	public int getCount() {

		// Example: 5 entries give 6 cells, with positions 0 to 4 for entries and 5 for the toggle.
		// A null array shows nothing, not even the toggle. mExpanded changes only the toggle icon,
		// never how many entries appear.
		return mJsonArray == null ? 0 : mJsonArray.length() + 1;
	}

	@Override
	public Object getItem(int position) {

		return null;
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

			convertView = mLayoutInflater.inflate(R.layout.griditem_image,
					null);
			h.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			h.name = (TextView) convertView.findViewById(R.id.tv_name);

			if (mPhotoSize > 0) {
				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
						mPhotoSize, mPhotoSize);
				h.photo.setLayoutParams(lp);
			}

			convertView.setTag(h);

		} else {

			h = (H) convertView.getTag();
		}

		// Because the count is the length plus one, every position below the last maps directly to
		// the same array index.
		if (position >= getCount() - 1) {// last

			if (mExpanded) {
				h.photo.setImageResource(R.drawable.ic_grid_collapse);
			} else {
				h.photo.setImageResource(R.drawable.ic_grid_expand);
			}
			h.name.setText("");
		} else {// not last
			// getString throws JSONException when Icon or Name is missing. The exception is
			// printed, and the rest of this cell's binding is skipped, so it keeps what the
			// recycled view showed.
			try {
				JSONObject jsonObject = (JSONObject) mJsonArray.get(position);
				// Icon goes to ImageLoader as it is, without the Dynamic.getPhotoUrl conversion
				// the other adapters use.
				mImageLoader.displayImage(jsonObject.getString("Icon"),
						h.photo, DisplayOptions.imageOpts());
				h.name.setText(jsonObject.getString("Name"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	private class H {
		private ImageView photo;
		private TextView name;
	}
}
