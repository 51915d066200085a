/*
 * Shows full-size images one per page in a ViewPager. onCreate reads the URL array and the start
 * index from the launching Intent. The inner adapter creates an ImageView per page, loads it
 * through ImageLoader, and removes it when the pager drops the page. The page view itself serves
 * as the adapter's key object.
 */
package uk.co.senab.photoview.demo.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landalin.dingdongfm.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import droid.juning.li.tools.activity.NoTitleActivity;
import uk.co.senab.photoview.DisplayOptions;

/**
 * 浏览动态图片：左右滑动查看 "image_urls" 中的大图，从 "image_index" 那张开始。
 */
public class ImagePagerActivity extends NoTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// The launching Intent must carry "image_urls", because getCount reads the length of this
		// array.
		String[] urls = getIntent().getStringArrayExtra("image_urls");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(urls));
		// A missing "image_index" starts at page 0, and ViewPager clamps an out-of-range index to
		// the last valid page.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private final String[] mUrls;

		ImagePagerAdapter(String[] urls) {
			mUrls = urls;
		}

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The view joins the container before the image loads, so the pager already holds it
			// while the image arrives.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(mUrls[position], image, DisplayOptions.imageOptsBigDefault());
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the ImageView returned by instantiateItem, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
