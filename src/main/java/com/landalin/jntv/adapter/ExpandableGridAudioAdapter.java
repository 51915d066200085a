/*
 * Feeds a grid of audio entries from a JSON array, showing each entry's Icon image and Name text,
 * plus one trailing cell that switches between an expand and a collapse icon. The caller supplies
 * the array with setData, the tile width with setSuggestWidth and the toggle state with
 * setExpanded, and getView reads all three whenever it builds or refills a cell. Cells are
 * recycled through a ViewHolder kept in the view's tag, so each layout is searched for its
 * children only once.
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

public class ExpandableGridAudioAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;
    private Context mContext;
    private JSONArray mJsonArray;
    private boolean mExpaned = false;
	private int mSuggestWidth;
	private int mPhotoSize;

    public ExpandableGridAudioAdapter(Context context) {
    	mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
    }

    public void setData(JSONArray object) {
    	mJsonArray = object;
    }
    
    public void setExpanded(boolean expaned) {
    	mExpaned = expaned;
    }

    public boolean isExpanded() {
        return mExpaned;
    }
    
	public void setSuggestWidth(int width) {
		mSuggestWidth = width;
		if (mSuggestWidth > 0) {
			// Four photos per row, each 12 pixels narrower: a width of 720 gives 720 / 4 - 12 =
			// 168. A width of 0 or less leaves the earlier size unchanged.
			mPhotoSize = mSuggestWidth / 4 - 12;
		}
	}
    
    @Override
    public int getCount() {
        // The extra cell is the expand/collapse toggle. A null array gives zero cells, so the
        // toggle is not shown either.
        return mJsonArray == null ? 0 : mJsonArray.length() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.griditem_image,
                    null);
            holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
        	// The size is applied only when a cell is first inflated. setSuggestWidth must
        	// therefore run before the grid creates its cells, and recycled cells keep the size
        	// they were made with.
        	if (mPhotoSize > 0) {
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPhotoSize, mPhotoSize);
        		holder.photo.setLayoutParams(lp);
        	}
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last position equals the array length: with 5 entries, position 5 is the toggle. Its
        // text is cleared because a recycled cell may still hold an entry's name.
        if (i >= getCount() - 1) {
            if (mExpaned) {
                holder.photo.setImageResource(R.drawable.ic_grid_collapse);
            } else {
                holder.photo.setImageResource(R.drawable.ic_grid_expand);
            }
            holder.name.setText("");
        } else {
        	try {
				JSONObject jsonObject = (JSONObject) mJsonArray.get(i);
				mImageLoader.displayImage(jsonObject.getString("Icon"), holder.photo,
						DisplayOptions.imageOpts());
				// A missing Icon or Name makes getString throw. The exception is only printed, so
				// the cell keeps whatever the step before it left in place.
				holder.name.setText(jsonObject.getString("Name"));			
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView photo;
        private TextView  name;
    }
}
