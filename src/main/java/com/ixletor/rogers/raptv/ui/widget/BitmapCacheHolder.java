package com.ixletor.rogers.raptv.ui.widget;

/**
 * 
 * <p>
 * Holds the shared {@link BitmapCache}.
 * </p>
 * 
 */

interface BitmapCacheHolder {
	/**
	 * The cache instance shared by all its users.
	 */
	BitmapCache SHARED_CACHE = new BitmapCache();
}
