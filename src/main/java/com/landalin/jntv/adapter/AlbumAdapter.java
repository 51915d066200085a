/*
 * Shows albums in a grid, each cell holding a name and a framed cover image. The two frame
 * drawables are loaded once in the constructor and shared by every cell. When the icon arrives,
 * the loader listener scales it and stacks it between those frames in a LayerDrawable; if loading
 * fails, only the two frames are shown. setData swaps the array without requesting a redraw.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class AlbumAdapter extends BaseAdapter{

	private LayoutInflater mLayoutInflater;

	private ImageLoader mImageLoader;
	private JSONArray mArray;
	private Context mContext;
	
	/**
	 * Drawn beneath the cover. Its bounds are set to its own minimum size once, in the
	 * constructor, and the same instance is reused in every cell's LayerDrawable.
	 */
	private Drawable mAlbumCoverBottom;

	/**
	 * Drawn above the cover, with its bounds set the same way as the bottom layer.
	 */
	private Drawable mAlbumCoverTop;
	public AlbumAdapter(Context ctx) {
		mContext = ctx;
		mLayoutInflater = LayoutInflater.from(ctx);
		mAlbumCoverBottom = ctx.getResources().getDrawable(R.drawable.album_cover_bottom);
		mAlbumCoverBottom.setBounds(0, 0, mAlbumCoverBottom.getMinimumWidth(), mAlbumCoverBottom.getMinimumHeight());
		mAlbumCoverTop = ctx.getResources().getDrawable(R.drawable.album_cover_top);
		mAlbumCoverTop.setBounds(0, 0, mAlbumCoverTop.getMinimumWidth(), mAlbumCoverTop.getMinimumHeight());
		mImageLoader = ImageLoader.getInstance();
	}
	
	public void setData(JSONArray arr){
		mArray = arr;
	}

	@Override
	public int getCount() {
		return mArray==null?0:mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null for an out-of-range or non-object entry, and getView skips
		// such rows.
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H h;
		if(convertView==null){
			h = new H();
			convertView = mLayoutInflater.inflate(R.layout.griditem_album, null);
			h.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			h.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(h);
		}else{
			h = (H) convertView.getTag();
		}
		final JSONObject item = getItem(position);
		if(item!=null){
			h.name.setText(getItem(position).optString("Name"));
			System.out.println("--------------------------icon--"+getItem(position).optString("Icon"));
			mImageLoader.displayImage(Dynamic.getPhotoUrl(getItem(position).optString("Icon")), h.photo, 
					DisplayOptions.musicOpts(),new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						// When no bitmap is delivered, the default icon's bitmap is used instead,
						// so the frame always has a cover to wrap.
						@Override
						public void onLoadingComplete(String imageUri, View view,  Bitmap loadedImage) {
							if(loadedImage==null){
								loadedImage = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_icon)).getBitmap();
							}
							// Every cover is scaled with filtering to a fixed 244 by 244 pixels
							// before layering, whatever the source size.
							Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, 244, 244, true);
							BitmapDrawable bd = new BitmapDrawable(mContext.getResources(),bitmap);
							//重设Drawable的边界
							bd.setBounds(0, 0, bd.getMinimumWidth(), bd.getMinimumHeight());
							

							
							// Layers are stacked as bottom frame, then cover, then top frame. The
							// inset call moves layer 1, the cover, in by 1 pixel on the left, top
							// and bottom and by 36 pixels on the right.
							Drawable[] layers = {mAlbumCoverBottom,bd,mAlbumCoverTop};
							//调用LayerDrawable构造函数
							LayerDrawable d = new LayerDrawable(layers);
							//设置LayerDrawable各层偏移量
							d.setLayerInset(1,1,1,36,1);
							((ImageView)view).setImageDrawable(d);
							System.err.println("------------------------album");
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

							// On failure the cell shows only the two frame layers, with no cover
							// between them.
							Drawable[] layers = {mAlbumCoverBottom,mAlbumCoverTop};
							//调用LayerDrawable构造函数
							LayerDrawable d = new LayerDrawable(layers);
							((ImageView)view).setImageDrawable(d);
							System.err.println("------------------------album");
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							System.err.println("------------------------album");
						}
					});
		}
		
		
		return convertView;
	}

	private class H {
		private ImageView photo;
		private TextView name;
	}

}
