/*
 * Serves each opened request from the cache when it holds the data and downloads it through the
 * parent HTTP source otherwise. Before either, open builds a cache key from the content URI and
 * the request and takes the download mark for that key in CacheManager2. read serves bytes from
 * whichever stream open chose, and close releases the mark with markDownloaded, so every open must
 * be paired with a close before other sources waiting on the same key can go on. In offline mode,
 * uncached data is refused instead of downloaded.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.TransferListener;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheEntry;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.exoplayer.http.InsideHttpDataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP data source that serves content from the cache when available and downloads it otherwise.
 */
public final class DownloadAndPlayHttpDataSource extends InsideHttpDataSource {

    private DRMContentImpl contentImpl;
    private String contentUri;
    /**
     * Non-null only while a cached entry is open; read and close use it to choose between the
     * cache stream and the parent HTTP stream.
     */
    private InputStream inputStream;
    private DataSpec dataSpec2;
    /**
     * Key whose download mark is held between open and close; close clears it after releasing the
     * mark.
     */
    public String cacheKey;

    public DownloadAndPlayHttpDataSource(DRMContentImpl content, String userAgent,
            TransferListener listener, int connectTimeoutMillis, int readTimeoutMillis) {
        super(userAgent, listener, connectTimeoutMillis, readTimeoutMillis);

        contentImpl = content;
        contentUri = contentImpl.getOriginalContentURI().toString();
    }

    @Override
    public long open(DataSpec _dataSpec) throws HttpDataSource.HttpDataSourceException {

        this.dataSpec2 = _dataSpec;

        // Generate the key to find in the cache
        String key;
        // HLS requests are keyed by the bare URI; other formats add a "GET: " prefix, so a request
        // for uri a/seg1 becomes "GET: a/seg1".
        switch (this.contentImpl.getDRMContentFormat()) {
            case HTTP_LIVE_STREAMING:
                key = this.dataSpec2.uri.toString();
                break;
            default:
                key = "GET: " + this.dataSpec2.uri.toString();
                break;
        }

        // Extend the key adding range if any
        if (this.dataSpec2.length != -1) {
            key = key + '@' + this.dataSpec2.position;
        }

        cacheKey = CacheManager2.buildKey(contentUri, key, null);

        // Polls every 100 ms until markDownloading grants this key, so one source at a time works
        // on a key; the wait ends when the holder calls markDownloaded in close. An interrupt ends
        // open with a cache retrieval error.
        while (!CacheManager2.markDownloading(cacheKey)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                DRMUtilities.logWarning("DownloadAndPlayAwareHttpDataSource",
                        "Interrupted while waiting ", new Object[0]);
                throw new DRMAgentException("Interrupted while waiting: " + e.getMessage(),
                        DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
            }
        }

        long cacheKeySize;

        // If in cache use it
        boolean isInCache = CacheManager2.isCached(cacheKey);

        // Cached data is read from the entry's stream, and the stored length is returned without
        // contacting the server.
        if (isInCache) {
            CacheEntry entry = CacheManager2.loadMediaContent(this.cacheKey);
            this.inputStream = entry.getInputStream();
            cacheKeySize = entry.getContentLength();
        } else {
            if (DRMUtilities.offlineMode) {
                DRMUtilities.logWarning("DownloadAndPlayAwareHttpDataSource",
                        "In offline mode, will not download required data", new Object[0]);
                throw new DRMAgentException("In offline mode, can not download data",
                        DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
            }

            // Any failure of the parent open is rethrown as a DRMAgentException with
            // IO_HTTP_ERROR, carrying the original exception's cause.
            try {
                cacheKeySize = super.open(_dataSpec);
            } catch (Exception e) {
                throw new DRMAgentException(
                        "Exception occurred while opening: " + e.getMessage(),
                        DRMError.IO_HTTP_ERROR, e.getCause());
            }
        }
        return cacheKeySize;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength)
            throws HttpDataSource.HttpDataSourceException {
        int ret;
        if (this.inputStream != null) {
            // An interrupted thread gets an exception before it reads from the cache stream; the
            // HTTP path has no such check.
            if (Thread.currentThread().isInterrupted()) {
                throw new HttpDataSource.HttpDataSourceException("Interrupted while waiting for read",
                        this.dataSpec2);
            }

            try {
                // Returns whatever count the cache stream gives, including -1 at its end.
                ret = this.inputStream.read(buffer, offset, readLength);
                return ret;
            } catch (IOException e) {
                throw new HttpDataSource.HttpDataSourceException(e, this.dataSpec2);
            }
        } else {
            try {
                ret = super.read(buffer, offset, readLength);
                return ret;
            } catch (Exception e) {
                throw new DRMAgentException("Exception occurred while opening: " + e.getMessage(),
                        DRMError.IO_HTTP_READ_ERROR, e.getCause());
            }
        }
    }

    @Override
    public void close() throws HttpDataSource.HttpDataSourceException {
        try {
            // For a cached read only the stream is closed and the method returns early, so the
            // parent close is skipped. The finally block still releases the download mark on both
            // paths, even when closing the stream throws.
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                    this.inputStream = null;
                } catch (IOException e) {
                    throw new DRMAgentException("Exception occurred while closing: " + e.getMessage(),
                            DRMError.IO_HTTP_READ_ERROR, e);
                }
                return;
            }
        } finally {
            if (cacheKey != null) {
                CacheManager2.markDownloaded(cacheKey);
                cacheKey = null;
            }
        }
        super.close();
    }

}
