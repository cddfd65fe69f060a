/*
 * Loads one bitmap for a BitmapCache on a pool thread. run first tries the disk cache and only on
 * a miss submits an HTTP fetch, whose bytes arrive in onComplete. Both paths decode, fill the
 * memory cache when cacheable, and hand the bitmap to a weakly held callback, or recycle it when
 * that callback is gone.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.vstb.hidden.cache.CacheManager;
import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;
import com.ixletor.vstb.hidden.concurrent.executor.SystemError;
import com.ixletor.vstb.hidden.network.http.HttpGetBytes;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 
 * <p>
 * A single image load task.
 * </p>
 * 
 */
final class ImageLoadTask implements Runnable, IRunnableResultsListener<byte[]> {
    private final BitmapCache cache;
    private final ImageRequestKey request;
    private final WeakReference<ImageLoadCallback> callback;
    private final boolean cacheable;

    ImageLoadTask(BitmapCache owner, boolean cacheEnabled, ImageRequestKey key, ImageLoadCallback callback) {
        // When not cacheable, bitmaps are written out to disk but nothing to memory.
        cache = owner;
        request = key;
        this.callback = new WeakReference<ImageLoadCallback>(callback);
        cacheable = cacheEnabled;
    }

    @Override
    public final void run() {
        // Lowers this pool thread's priority so decoding competes less with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String remoteUrl = request.getUrl();

        Bitmap newBitmap = null;
        try {
            // Check disk cache in background thread
            CacheManager cm = CacheManager.getInstance();
            // The disk entry is keyed from the same cache key as the memory cache, so one base URL
            // at a different width, height or scaling mode is stored separately.
            byte[] data = cm.readFromStorage(cm.getCacheFile(cm.generateCacheKey(request.getCacheKey())));
            if (data != null) {
                newBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, AppContext.getBitmapOptions());
            }

            if (newBitmap != null) {
                // Load up the decoded bitmap; the log arguments are built but not passed on
                (new Object[1])[0] = request.getCacheKey();
                AppLogger.debug();
                ImageLoadCallback cb = callback.get();
                if (cb != null) {
                    if (cacheable) {
                        cache.memoryCache.put(request.getCacheKey(), newBitmap);
                    }
                    cb.onBitmapLoaded(request, newBitmap);
                } else {
                    // No receiver is left, so the bitmap's memory is freed at once instead of
                    // waiting for collection.
                    newBitmap.recycle();
                }
            } else {
                // Start http fetch
                (new Object[1])[0] = request.getCacheKey();
                AppLogger.debug();
                // The fetch runs on a separate executor, so this pool thread is released right
                // away and the bytes come back through onComplete.
                PriorityTaskExecutor.getInstance().submit(new HttpGetBytes(remoteUrl, this));
            }

        } catch (Exception e) {
            // Failures are ignored
        }
    }

    @Override
    public final void onComplete(byte[] rawBytes, Object unused) {
        if (rawBytes != null) {
            // Cache the downloaded bytes on disk for one day
            try {
                CacheManager cm = CacheManager.getInstance();
                // Writing before decoding keeps the bytes on disk even when they later fail to
                // decode or run out of memory.
                cm.write(cm.getCacheFile(cm.generateCacheKey(request.getCacheKey())), rawBytes, 86400000L);
            } catch (IOException e) {
                AppLogger.error();
            }

            try {
                Bitmap newBitmap = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, AppContext.getBitmapOptions());
                if (newBitmap != null) {
                    ImageLoadCallback cb = callback.get();
                    if (cb != null) {
                        if (cacheable) {
                            cache.memoryCache.put(request.getCacheKey(), newBitmap);
                        }
                        cb.onBitmapLoaded(request, newBitmap);
                    } else {
                        newBitmap.recycle();
                    }
                }
            } catch (OutOfMemoryError e) {
                // Skip the image when it does not fit in memory
            }
        }
    }

    /**
     * Errors and cancels end the load silently: the callback is never invoked, so the caller gets
     * no result at all rather than a null bitmap.
     */
    @Override
    public final void onError(SystemError error, Object unused) {
    }

    @Override
    public final void onCancel(Object unused) {
    }
}
