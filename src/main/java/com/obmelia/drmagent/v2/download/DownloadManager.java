package com.obmelia.drmagent.v2.download;

import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMCacheStatus;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;

import java.net.URI;
import java.util.List;
import java.util.UUID;

/**
 * Downloads content into the cache for offline or download-and-play use, and reports on what the
 * cache holds. Obtained through {@link com.obmelia.drmagent.v2.DRMAgent#getDownloadManager()}.
 */
public interface DownloadManager {

    /**
     * Receives the progress of downloads.
     */
    interface DownloadEventListener {

        /**
         * The download has started.
         */
        void started(DRMContent drmContent, int currentSegment, int totalSegments, int segmentsDownloaded);

        /**
         * A segment has been downloaded.
         */
        void segmentDownloaded(DRMContent drmContent, int currentSegment, int totalSegments, int segmentsDownloaded, int secondsDownloaded);

        /**
         * The download has completed.
         */
        void complete(DRMContent drmContent, int currentSegment, int totalSegments);

        /**
         * The download has stopped before completing.
         */
        void stopped(DRMContent drmContent, int currentSegment, int totalSegments, int segmentsDownloaded);

        /**
         * The download has failed.
         */
        void error(DRMContent drmContent, DRMError drmError);
    }

    /**
     * Starts downloading the content.
     *
     * @return the download identifier
     */
    UUID download(DRMContent content);

    /**
     * Cancels a download.
     *
     * @return true if a download was cancelled
     */
    boolean cancelDownload(UUID uuid);

    /**
     * Cancels every download that has not finished.
     *
     * @return the number of downloads cancelled
     */
    int cancelAllPendingDownloads();

    /**
     * @return the content items being downloaded
     */
    List<DRMContent> retrieveDownloadingDRMContent();

    /**
     * @return information on every cached content item
     */
    List<DRMCacheInfo> retrieveDRMCacheInfo();

    /**
     * @return totals over the whole cache
     */
    DRMCacheStatus retrieveDRMCacheStatus();

    /**
     * @return how much of the content at the URI is cached
     */
    DRMCacheState isCached(URI uri);

    /**
     * Removes the cached data of the content at the URI.
     *
     * @return true if data was removed
     */
    boolean clearCachedData(URI uri);

    /**
     * Adds a listener told of every download.
     */
    boolean addGlobalDownloadEventListener(DownloadEventListener globalListener);

    /**
     * Removes a listener added with {@link #addGlobalDownloadEventListener(DownloadEventListener)}.
     */
    boolean removeGlobalDownloadEventListener(DownloadEventListener globalListener);
}
