/*
 * Keeps Volley's decoded images in memory, keyed by URL. The least recently used ones are evicted
 * once their total size passes 8 MB.
 */
package com.evnotro.wzry.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts bytes to match the 8 MB budget. A 100x100 ARGB_8888 bitmap has 400 row bytes,
			// so it costs 40,000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
