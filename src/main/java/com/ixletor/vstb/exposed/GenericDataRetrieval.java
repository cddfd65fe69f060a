/*
 * Fetches byte payloads by URL, checking the cache first, using the CacheManager from getInstance
 * and an injected PriorityTaskExecutor. getData hands a cached copy straight to the listener, or
 * else submits an HttpGetBytes whose results go to a private TaskRunnable. forcedDownload skips
 * the cache lookup but still goes through TaskRunnable. TaskRunnable stores each downloaded
 * payload under the same key scheme before reporting success, so later getData calls for that URL
 * can be served from the cache. Entries written here get a three-hour lifetime.
 */
package com.ixletor.vstb.exposed;

import android.content.Context;
import android.text.format.DateUtils;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.cache.CacheConfiguration;
import com.ixletor.vstb.hidden.cache.CacheManager;
import com.ixletor.vstb.hidden.cache.MediaUnavailableException;
import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;
import com.ixletor.vstb.hidden.concurrent.executor.SystemError;
import com.ixletor.vstb.hidden.network.http.HttpGetBytes;

import java.io.File;
import java.io.IOException;

/**
 * Retrieves data over HTTP, keeping a copy of each response in the cache.
 */
public class GenericDataRetrieval {

    private CacheManager mCacheManager;
    private PriorityTaskExecutor mTaskExecutor;

    /**
     * Calls start on the CacheManager each time an instance is built; a MediaUnavailableException
     * from start propagates, so no object is created.
     */
    public GenericDataRetrieval(Context context, CacheConfiguration cacheConfiguration,
                                PriorityTaskExecutor taskExecutor) throws MediaUnavailableException {
        mTaskExecutor = taskExecutor;
        mCacheManager = CacheManager.getInstance();
        mCacheManager.start(context, cacheConfiguration);
    }

    public interface OnDataRequestComplete {
        public void onDataRequestSuccess(byte[] object, Object tag);

        public void onDataRequestFailed(SystemError error, Object tag);
    }

    public void getData(String url, OnDataRequestComplete complete) throws IOException {
    	/*
         * The cache key is built from the url and the cached file is read.
		 * If cached data exists, it is returned immediately.
		 * Otherwise a download is scheduled; its result is written to the cache
		 * and passed to the listener.
		 */
        String totalPath = mCacheManager.generateCacheKey(url);
        File cachedSpaceHandle = mCacheManager.getCacheFile(totalPath);

        byte[] cached = mCacheManager.readFromStorage(cachedSpaceHandle);

        // A cache hit calls the listener synchronously, before getData returns, with the url as
        // the tag.
        if (cached != null) {
            complete.onDataRequestSuccess(cached, url);
        }

        if (cached == null) {
            TaskRunnable taskRunnable = new TaskRunnable(url, complete);
            HttpGetBytes getRequest = new HttpGetBytes(url, taskRunnable, url);
            mTaskExecutor.submit(getRequest);
        }

        // Counted for cache hits and downloads alike whenever logging is enabled.
        if ( BaseRequest.LOGGING_ENABLED ){
            DownloadManager.requestCount++;
        }
    }

    /**
     * Never reads the cache, yet a successful download still overwrites the cached entry for this
     * url.
     */
    public void forcedDownload(String url, OnDataRequestComplete complete){
        TaskRunnable taskRunnable = new TaskRunnable(url, complete);
        HttpGetBytes getRequest = new HttpGetBytes(url, taskRunnable);
        mTaskExecutor.submit(getRequest);
    }

    public void writeToCache(final String url, final byte[] buffer) throws IOException {
        final String totalPath = mCacheManager.generateCacheKey(url);
        File file = mCacheManager.getCacheFile(totalPath);
        // HOUR_IN_MILLIS * 3 is 10,800,000 ms, the same lifetime TaskRunnable uses for downloaded
        // data.
        mCacheManager.write(file, buffer, DateUtils.HOUR_IN_MILLIS * 3);
    }

    private final class TaskRunnable implements IRunnableResultsListener<byte[]> {
        private String mUrl;
        private OnDataRequestComplete mListener;

        private TaskRunnable(String url, OnDataRequestComplete listener) {
            mUrl = url;
            mListener = listener;
        }

        @Override
        public void onCancel(Object key) {

        }

        @Override
        public void onComplete(byte[] result, Object key) {
            // Rebuilds the key from the stored url rather than from the callback key, so it
            // matches the key getData reads.
            final String totalPath = mCacheManager.generateCacheKey(mUrl);
            try {
                File file = mCacheManager.getCacheFile(totalPath);
                mCacheManager.write(file, result, DateUtils.HOUR_IN_MILLIS * 3);
            } catch(Exception e) {
                // A failed cache write does not affect the result
            }
            // Called after the write attempt, so a getData issued from this callback finds the new
            // entry whenever the write succeeded.
            mListener.onDataRequestSuccess(result, key);
        }

        @Override
        public void onError(SystemError error, Object key) {
            // Errors skip the cache entirely and are passed to the listener with the executor's
            // key.
            mListener.onDataRequestFailed(error, key);
        }
    }
}
