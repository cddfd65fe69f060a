package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * <p>
 * Stores thumbnails in memory.
 * </p>
 * 
 */

final class BitmapCache {
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private volatile boolean started;
    private ThreadPoolExecutor executor;
    final LruCache<String, Bitmap> memoryCache;

    BitmapCache() {
        // Use 1/12th of the available memory for this memory cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 12;
        memoryCache = new BitmapLruCache(this, cacheSize);
    }

    /**
     * Lazy initialization.
     */
    private synchronized void ensureExecutor() {
        // Four fixed threads with an unbounded queue, so extra loads wait in the queue rather than
        // being rejected.
        if (!started) {
            // Use four for the pool size
            // Idle threads extend their lifetime ten seconds before disappearing.
            executor =
                new ThreadPoolExecutor(4, // Core Pool Size
                    4, // Maximum Pool Size
                    10L, // Keep alive
                    keepAliveUnit, // Time unit of keep alive
                    new LinkedBlockingQueue<Runnable>());
            started = true;
        }
    }

    /**
     * 
     * @param key
     *            - The bitmap to load.
     * @param useCache
     *            - Whether a loaded bitmap is kept in memory
     * @param callback
     *            - The listener for the bitmap
     * @return The bitmap or {@code null} if that bitmap load was initiated
     */
    public final Bitmap loadBitmap(ImageRequestKey key, boolean useCache, ImageLoadCallback callback) {
        // Unsynchronized fast path on the volatile flag; ensureExecutor checks again under the
        // lock.
        if (!started) {
            ensureExecutor();
        }

        // A miss always queues a load, so repeated calls for the same key before it finishes start
        // duplicate loads.
        Bitmap cachedBitmap = memoryCache.get(key.getCacheKey());
        if (cachedBitmap == null) {
            executor.execute(new ImageLoadTask(this, useCache, key, callback));
        }
        return cachedBitmap;
    }

    /**
     * Evicts all bitmaps from memory.
     */
    public final void clearCache() {
        memoryCache.evictAll();
    }

    /**
     * Removes the loads waiting in the queue; their callbacks are never called.
     */
    final void cancelPendingLoads() {
        if (started) {
            executor.getQueue().clear();
        }
    }
}
