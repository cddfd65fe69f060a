package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.Bitmap;

/**
 * General utility class for responsible for loading bitmap images.
 * 
 * 
 */
public final class ImageLoader {

	/**
	 * Load a bitmap image for the given request key (URL, width and height).
	 */
	public static Bitmap loadImage(ImageRequestKey key, boolean fetchAsync,
			ImageLoadCallback callback) {
		// All loads share one cache; a non-null result is a cache hit.
		return BitmapCacheHolder.SHARED_CACHE.loadBitmap(key, fetchAsync,
				callback);
	}

	/**
	 * Clear the shared content images cache.
	 */
	public static void clearCache() {
		BitmapCacheHolder.SHARED_CACHE.clearCache();
	}

	/**
	 * Drops the image loads that are still queued; loads already running finish.
	 */
	public static void cancelPendingLoads() {
		BitmapCacheHolder.SHARED_CACHE.cancelPendingLoads();
	}
}
