/*
 * Wraps an LruCache of bitmaps keyed by URL, with a get and a put that tolerate nulls.
 */
package com.miremex.tmallgouwu.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * BitmapManager's in-memory image cache: thread-safe, keyed by URL, bounded to an eighth of
 * the heap; the least recently used bitmaps go first.
 */
public class MemoryCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes of pixel data, the same unit as the limit.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public Bitmap get(String url) {
		return url == null ? null : cache.get(url);
	}

	/** A null url or bitmap (a failed decode) is ignored. */
	public void put(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) cache.put(url, bitmap);
	}
}
