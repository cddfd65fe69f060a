package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMError;

/**
 * Interface which will receive updates from the segment download manager.  An implementation of
 * this interface is to provide the Strategy between the native layer and the remainder if the
 * API Java layer
 */
public interface DownloadListener {

    /**
     * Signaled when download is started
     */
    void onStarted(int initialSegmentCount, int initialDurationSeconds, int totalReadyAlready);

    /**
     * Signaled when a segment has been downloaded sucessfully
     */
    void onSegmentDownloaded(int currentSegment, int totalSegments, int segmentsDownloaded, int durationDownloadedSeconds);

    /**
     * Signaled when download is complete.
     * @param currentSegment    Current segment
     * @param totalSegments     Number of the segments
     */
    void onProgress(int currentSegment, int totalSegments);

    /**
     * Signaled when download completes with an error
     * @param error             Error which occurred while downloading
     */
    void onError(DRMError error);

    /**
     * Signaled when download is stopped
     * @param amountDownloaded  Number of segments downloaded
     * @param currentDuration   Duration of the downloaded content downloaded, in seconds
     * @param totalDuration     Duration of the entire content, in seconds
     */
    void onStopped( int amountDownloaded, int currentDuration, int totalDuration );
}
