/*
 * Stand-in for org.videolan.vlc.BitmapCache (VLC-Android 0.x, not served by a registry): the
 * player's in-memory picture cache, which the app only empties when memory runs low.
 */
package org.videolan.vlc;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

	private static BitmapCache sInstance;

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static synchronized BitmapCache getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	public void clear() {
		mCache.evictAll();
	}
}
