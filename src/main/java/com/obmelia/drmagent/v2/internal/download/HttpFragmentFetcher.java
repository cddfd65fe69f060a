/*
 * Downloads a single HTTP part into the cache manager under the part's cache name and records its
 * timing in the fragment's QoS data. A part that is already cached and passes validation is
 * skipped. Otherwise one GET, limited to a byte range when the part is valid, is streamed straight
 * into storage, and the time until data and the time spent reading are added to the media
 * fragment. Failures surface as InterruptedException or DRMAgentException.
 */
package com.obmelia.drmagent.v2.internal.download;

import static com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod.GET;
import static com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.downloadInto;
import static java.net.HttpURLConnection.HTTP_OK;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.HttpPartTarget;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.PartTarget;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper.SegmentListener;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.DataRequest;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.DataResult;
import com.obmelia.drmagent.v2.qos.QOSInfo.DownloadedDataFragment;
import com.obmelia.drmagent.v2.qos.QOSInfo.MediaFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A simple segment listener that retrieves a HTTP segment so that it can be added to the cache manager. The tracking
 * information related to the fragment will be updated accordingly.
 */
public final class HttpFragmentFetcher implements SegmentListener {

    @Override
    public final void onSegmentReady(final PartTarget partTarget, final MediaFragment mediaFragment)
        throws InterruptedException {
        // The cast sits outside the try, so a part that is not an HttpPartTarget fails with
        // ClassCastException rather than DRMAgentException.
        final HttpPartTarget reference = (HttpPartTarget) partTarget;
        final String cacheName = reference.cacheName;
        final String url = reference.target;

        // Do not request the segment again if already cached
        if (CacheManager2.isCached(cacheName) && CacheManager2.validateTarget(partTarget)) {
            DRMUtilities.logDebug(LOGGING_TAG, "Data already retrieved for %s", url);
        } else {
            DRMUtilities.logDebug(LOGGING_TAG, "Retrieving data for cache reference: %s (%s)", reference, cacheName);
            final long before = System.currentTimeMillis();
            try {
                // Prepare the data request
                final DataRequest dRequest = new DataRequest(GET, new URL(url), 0);
                dRequest.streaming = true;
                // A valid part narrows the request to a range: a part at offset 1000 with length
                // 500 asks for 500 bytes starting at byte 1000.
                if (reference.isValid()) {
                    final Object[] rangeArgs = {reference.length, reference.index};
                    dRequest.byteCount = reference.length;
                    dRequest.rangeStart = reference.index;
                }

                // Perform the data request !
                final DataResult result = new DataResult();
                InputStream dataInputStream = null;
                try {
                    downloadInto(dRequest, result);

                    // If download performed with success and we have been interrupted in the meantime, stop now !
                    if (Thread.currentThread().isInterrupted()) {
                        DRMUtilities
                            .logDebug(LOGGING_TAG, "Have been interrupted while making HTTP request, will bail");
                        throw new InterruptedException("Interrupted after making HTTP request");
                    } else {
                        // Fetch information prior to reading the stream
                        final long beforeIo = System.currentTimeMillis();
                        dataInputStream = result.stream;
                        final int length = result.contentLength;

                        // And read !
                        CacheManager2.storeMediaContent(
                            CacheManager2.createMediaContent(cacheName, "GET", HTTP_OK, null, length, null),
                            dataInputStream, length);

                        // Record the segment
                        final long after = System.currentTimeMillis();
                        // Timings split the fetch: with before at 1000, beforeIo at 1200 and after
                        // at 1500, the time until data is 200 ms, the time in IO is 300 ms, and
                        // the total passed here is 500 ms.
                        final DownloadedDataFragment tracking =
                            new DownloadedDataFragment(result.contentType, length, after - before, HTTP_OK,
                                mediaFragment.mIndex);
                        tracking.mDurationUntilData = beforeIo - before;
                        tracking.mDurationInIO = after - beforeIo;
                        tracking.mEndTime = after;
                        tracking.mStartTime = before;
                        tracking.setURL(new URL(url));
                        mediaFragment.addDownloadedDataFragment(tracking);
                        DRMUtilities.logDebug(LOGGING_TAG, "Data retrieved for cache reference: %s (%s) in %d",
                            reference, cacheName, (after - before));
                    }
                } finally {
                    DRMUtilities.closeQuietly((HttpURLConnection) null, dataInputStream);
                }
            } catch (final InterruptedException ie) {
                throw ie;
            } catch (final DRMAgentException e) {
                DRMUtilities.logError(LOGGING_TAG, e.getMessage());
                throw e;
            } catch (final IOException e) {
                DRMUtilities.logError(LOGGING_TAG, e.getMessage());
                throw new DRMAgentException("IO exception occurred while caching: " + e.getMessage(),
                    DRMError.IO_NETWORK_ERROR, e);
            } catch (final Exception e) {
                DRMUtilities.logError(LOGGING_TAG, e.getMessage());
                throw new DRMAgentException("Error occurred while caching: " + e.getMessage(), DRMError.IO_HTTP_ERROR,
                    e);
            }
        }
    }

    private static final String LOGGING_TAG = "HttpURLMeh";

}
