/*
 * Pager adapter for an endlessly looping image carousel. getCount claims Integer.MAX_VALUE pages,
 * and getItemURL folds any page position back onto the real URL array with a modulo, so paging
 * never reaches an end. Each page is a fresh ImageView inflated from pager_item_image, added to
 * the container and filled by ImageLoader; destroyItem removes it again.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;

import uk.co.senab.photoview.DisplayOptions;

public class CircledImageAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private String[] mRemoteURLs;
    private ImageLoader mImageLoader;

    public CircledImageAdapter(Context context, String[] remoteURLs) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mRemoteURLs = remoteURLs;
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Only the field changes, and notifyDataSetChanged is not called. Pages already built keep
     * their images until the pager instantiates them again.
     */
    public void setUrls(String[] urls) {
        mRemoteURLs = urls;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return mRemoteURLs == null ? 0 : mRemoteURLs.length;
    }

    /**
     * Example: with 3 URLs, position 7 gives 7 % 3 = 1, the second URL. An entry without "://"
     * goes through Dynamic.getPhotoUrl, and an empty or null array gives null.
     */
    public String getItemURL(int position) {
        int count = getRealCount();
        String url;
        if (count > 0) {
            int item = position % count;
            url = mRemoteURLs[item];
            if (url.indexOf("://") < 0) {
                url = Dynamic.getPhotoUrl(url);
            }
        } else {
            url = null;
        }
        return url;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No view is recycled; each page gets its own ImageView sized to match its parent in both
        // directions.
        ImageView image = (ImageView) mLayoutInflater.inflate(R.layout.pager_item_image, null);
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        container.addView(image, lp);

        final String url = getItemURL(position);
        // With a null URL the image stays as the layout defines it.
        if (url != null) {
            mImageLoader.displayImage(url, image, DisplayOptions.imageOptsBigDefault());
        }

        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null && object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison
        // matches a page to its view.
        return view == object;
    }
}
