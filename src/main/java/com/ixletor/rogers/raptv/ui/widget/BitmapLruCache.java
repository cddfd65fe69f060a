package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * 
 * <p>
 * An LRUCache for bitmap entries that measures their weight in kilobytes.
 * </p>
 * 
 */

final class BitmapLruCache extends LruCache<String, Bitmap> {
    /**
     * <p>
     * The hosting cache.
     * </p>
     */
	final BitmapCache owner;

	BitmapLruCache(BitmapCache cache, int cacheSize) {
		super(cacheSize);
		owner = cache;
	}

    @Override
	protected final int sizeOf(String key, Bitmap value) {
        final Bitmap bitmap = (Bitmap) value;
        // The cache size will be measured in kilobytes rather than number of elements.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? (bitmap.getRowBytes() * bitmap.getHeight()) / 1024 : bitmap.getByteCount() / 1024;
    }
}
