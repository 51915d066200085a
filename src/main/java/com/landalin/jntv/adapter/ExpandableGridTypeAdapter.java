/*
 * Feeds a grid of type entries from a JSON array, one cell per element, each showing an image
 * built from the entry's Icon through Dynamic.getPhotoUrl and the entry's Name text. The caller
 * supplies the array with setData and the tile width with setSuggestWidth before the grid asks for
 * cells. getView recycles cells through a ViewHolder kept in the view's tag. The expanded flag is
 * only stored and read back.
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
import com.landalin.jntv.db.Dynamic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ExpandableGridTypeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;
    private Context mContext;
    private JSONArray mJsonArray;
    private boolean mExpaned = false;
	private int mSuggestWidth;
	private int mPhotoSize;

    public ExpandableGridTypeAdapter(Context context) {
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
			// Here 32 pixels are taken off each quarter, not 12: a width of 720 gives 720 / 4 - 32
			// = 148. Widths up to 128 give 0 or less, which fails the check in getView and leaves
			// the layout's own size.
			mPhotoSize = mSuggestWidth / 4 - 32;
		}
	}
    
    @Override
    public int getCount() {
        // There is exactly one cell per array element and no extra cell. A null array yields an
        // empty grid.
        return mJsonArray == null ? 0 : mJsonArray.length();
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
        	// The size is applied only at inflation, so a later setSuggestWidth does not resize
        	// cells that already exist.
        	if (mPhotoSize > 0) {
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPhotoSize, mPhotoSize);
        		holder.photo.setLayoutParams(lp);
        	}
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing Icon does not throw because optString falls back to its default. A missing
        // Name does throw; the exception is only printed, and the recycled cell keeps its old text
        // next to the newly requested image.
        try {
			JSONObject jsonObject = (JSONObject) mJsonArray.get(i);
			mImageLoader.displayImage(Dynamic.getPhotoUrl(jsonObject.optString("Icon","")), holder.photo,
					DisplayOptions.imageOpts());
			holder.name.setText(jsonObject.getString("Name"));			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return convertView;
    }

    private class ViewHolder {
        private ImageView photo;
        private TextView  name;
    }
}
