/*
 * Keeps track of download-and-play sessions for DRM content and answers questions about the media
 * cache. prepareDownload picks a format-specific CacheLookup and DownloadRequest, builds a
 * DownloadAndPlayHelper from native player properties and registers it under a random UUID;
 * startDownload runs it once, and the cancel methods stop it, wait for its thread and drop it. One
 * reentrant lock guards the lazily created map of pending downloads and the shutdown flag.
 * download() follows a separate path: it wraps the content's event listener so that each event
 * also reaches the global listeners, then initializes the content on a worker thread and waits for
 * the outcome through an Exchanger. Cache queries go straight to CacheManager2 with keys built
 * from content URIs.
 */
package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMCacheStatus;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.cache.CacheIndex;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.cache.hls.HlsCacheHelper;
import com.obmelia.drmagent.v2.internal.cache.hls.HlsRequest;
import com.obmelia.drmagent.v2.internal.cache.mp4.Mp4CacheHelper;
import com.obmelia.drmagent.v2.internal.cache.mp4.Mp4Request;
import com.obmelia.drmagent.v2.internal.download.smoothstreaming.SmoothStreamingDownloadPlanner;
import com.obmelia.drmagent.v2.internal.download.smoothstreaming.SmoothStreamingDownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.GeneralProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.SmoothStreamingProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Exchanger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DownloadManagerImpl implements DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * Stays null until the first prepareDownload creates it under the lock; readers treat null as
     * "no downloads". It is volatile because removeDownload reads it from listener callbacks
     * without taking the lock. Once created it is only cleared or changed entry by entry, never
     * set back to null.
     */
    private volatile Map<UUID, PendingDownload> downloads;

    /**
     * Set once, under the lock, by shutdown() and never reset; checkNotShutdown reads it to reject
     * later calls.
     */
    private boolean shutdown = false;

    /**
     * Must be reentrant: shutdown() holds it while calling cancelAllDownloads, which locks it
     * again.
     */
    private Lock lock = new ReentrantLock();

    /**
     * A copy-on-write set with no lock, read by the listener callbacks while downloads run.
     */
    private Set<DownloadEventListener> globalListeners = new CopyOnWriteArraySet<DownloadEventListener>();


    /**
     * Registers a download without starting it and returns the UUID that startDownload and
     * cancelDownload expect. The request carries the caller's quality and track choices and is
     * wrapped in a format-specific subclass that holds the parsed manifest or cache manager.
     */
    public final UUID prepareDownload(DRMContent.DownloadAndPlayRequest downloadAndPlayRequest, final DRMContentImpl drmContent, DownloadListener nativeDownloadNotificationListener) {
        DRMUtilities.requireNonNull("downloadAndPlayRequest", downloadAndPlayRequest);
        DRMUtilities.requireNonNull("nativeDownloadNotificationListener", nativeDownloadNotificationListener);
        DRMUtilities.requireNonNull("drmContent", drmContent);

        checkDownloadAndPlay(drmContent);
        checkNotShutdown();

        // Any registered entry counts here, started or not, so preparing the same original URI
        // twice fails until the first one is cancelled.
        if (isActivelyDownloading(drmContent.getOriginalContentURI()))
            throw new DRMAgentException("Content located at " + drmContent.getOriginalContentURI() + " is being actively downloaded, make sure you cancel the download first", DRMError.INVALID_STATE);

        try {
            CacheLookup lookup;
            // The base request is filled first; each format case then wraps it with a copy
            // constructor, so the quality level and both track lists carry over into the subclass.
            DownloadRequest request = new DownloadRequest();
            request.videoQualityLevel = downloadAndPlayRequest.mVideoQualityLevel;
            request.audioTracks = downloadAndPlayRequest.mAudioTracks;
            request.subtitleTracks = downloadAndPlayRequest.mSubtitleTracks;


            DRMContentFormat format = drmContent.getDRMContentFormat();
            switch (format) {
                case HTTP_LIVE_STREAMING:
                    lookup = new HlsCacheHelper();
                    request = new HlsRequest(request, drmContent.getCacheManager());
                    break;

                case SMOOTH_STREAMING:
                    lookup = new SmoothStreamingDownloadPlanner();
                    SmoothStreamingManifest2 manifest = drmContent.getStreamSession();
                    SmoothStreamingDownloadRequest smoothStreamingRequest = new SmoothStreamingDownloadRequest(request, manifest);
                    request = smoothStreamingRequest;

                    // The segment length in seconds is fixed at 1 for ExoPlayer and read from the
                    // native property otherwise. Together with the chosen stream index it sets how
                    // many chunks make up one downloaded segment.
                    Integer numSecondsPerSegment = DRMUtilities.getMediaPlayerType()==PlayerType.EXOPLAYER ? 1 :
                            (Integer)NativePlayerProperties.getProperty(SmoothStreamingProperties.SMOOTH_NUM_SECONDS_PER_SEGMENT);

                    // The audio stream index is used when the manifest has no video or when the
                    // caller asked for the audio-only quality level; otherwise chunk sizing
                    // follows the video stream.
                    SmoothStreamingManifest2.StreamIndex index = manifest.isAudioOnly() || (downloadAndPlayRequest.mVideoQualityLevel == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)
                            ? manifest.getAudioStreamIndex() : manifest.getVideoStreamIndex();
                    smoothStreamingRequest.chunksPerSegment = SmoothStreamingHelper.computeChunksPerSegment(index, numSecondsPerSegment);
                    break;

                case CFF:
                case PIFF:
                    lookup = new Mp4CacheHelper();
                    request = new Mp4Request(request, drmContent.getMP4Manifest());
                    break;
                default:
                    throw new DRMAgentException(
                            "Unsupported DRM content format: " + format,
                            DRMError.NOT_SUPPORTED);
            }

            // The property values are cast without checks; a property of another type throws
            // ClassCastException, which the generic catch below turns into GENERAL_DRM_ERROR.
            Integer numDownloadThreads = (Integer) NativePlayerProperties.getProperty(GeneralProperties.DownloadAndPlayProperties.NUM_DOWNLOAD_THREADS);
            Integer numDownloadJobThreads = (Integer) NativePlayerProperties.getProperty(GeneralProperties.DownloadAndPlayProperties.NUM_DOWNLOAD_JOB_THREADS);
            Integer shakedownTime = (Integer) NativePlayerProperties.getProperty(GeneralProperties.DownloadAndPlayProperties.CACHE_SHAKEDOWN_INTERVAL);
            Boolean performCacheValidation =
                    (Boolean) NativePlayerProperties.getProperty(GeneralProperties.DownloadAndPlayProperties.PERFORM_VALIDATION);

            DownloadAndPlayHelper session =
                    new DownloadAndPlayHelper(
                            drmContent,
                            lookup,
                            request,
                            nativeDownloadNotificationListener,
                            numDownloadThreads,
                            numDownloadJobThreads,
                            shakedownTime,
                            performCacheValidation
                    );

            // Retry settings are applied after construction through setters, before the session is
            // registered and so before any startDownload can run it.
            Integer maxRetries = (Integer) NativePlayerProperties.getProperty(GeneralProperties.DownloadAndPlayProperties.DOWNLOAD_AND_PLAY_MAX_RETRIES);
            Boolean enableSleepOnError = (Boolean) NativePlayerProperties.getProperty(GeneralProperties.DownloadAndPlayProperties.SLEEP_ON_ERROR);
            Integer retrySleepTime = (Integer) NativePlayerProperties.getProperty(GeneralProperties.DownloadAndPlayProperties.SLEEP_TIME_ON_ERROR);
            session.setMaxRetries(maxRetries);
            session.setRetryDelayEnabled(enableSleepOnError);
            session.setRetryDelaySeconds(retrySleepTime);

            // The random UUID is both the map key and the identifier handed back to the caller.
            UUID downloadIdentifier = UUID.randomUUID();

            PendingDownload d = new PendingDownload();
            d.session = session;
            d.downloadId = downloadIdentifier;
            d.content = drmContent;

            // Checked again without and then with the lock, because shutdown may have happened
            // while the session was being built. The check inside the lock decides, since shutdown
            // sets the flag while holding the same lock.
            checkNotShutdown();
            lock.lock();
            try {
                checkNotShutdown();
                if (downloads == null)
                    downloads = new ConcurrentHashMap<UUID, PendingDownload>();

                downloads.put(downloadIdentifier, d);
            } finally {
                lock.unlock();
            }


            return downloadIdentifier;

        } catch (DRMAgentException dae) {
            throw dae;
        } catch (Exception e) {
            throw new DRMAgentException(e.getMessage(), DRMError.GENERAL_DRM_ERROR, e);
        }
    }

    /**
     * Starts a prepared download exactly once. initiated is set only after session.startDownload
     * returns, so if that call throws, the flag stays false and a later start is allowed.
     */
    public final void startDownload(UUID uuid) {
        DRMUtilities.requireNonNull("uuid", uuid);
        lock.lock();
        try {
            checkNotShutdown();
            // A missing map, an empty map and an unknown id all give the same
            // IllegalArgumentException.
            if (downloads == null || downloads.isEmpty())
                throw new IllegalArgumentException("No prepared downloads found for " + uuid);
            PendingDownload d = downloads.get(uuid);
            if (d == null)
                throw new IllegalArgumentException("No prepared downloads found for " + uuid);
            if (d.initiated)
                throw new IllegalArgumentException("Download already initiated for " + uuid);

            d.session.startDownload();
            d.initiated = true;
        } finally {
            lock.unlock();
        }

    }

    @Override
    public final boolean cancelDownload(UUID uuid) {
        DRMUtilities.requireNonNull("uuid", uuid);
        lock.lock();
        try {
            checkNotShutdown();
            final boolean found;
            if (downloads != null) {
                if ((found = downloads.containsKey(uuid))) {
                    PendingDownload o = downloads.remove(uuid);
                    o.session.stopDownload();
                    o.session.waitForDownloadThread();
                    o.session = null;
                    o.content = null;
                }
            } else
                found = false;
            return found;
        } finally {
            lock.unlock();
        }
    }

    /**
     * fromShutdown skips the shutdown check; shutdown() calls this under the same reentrant lock.
     */
    private int cancelAllDownloads(boolean fromShutdown) {
        lock.lock();
        try {
            if (!fromShutdown)
                checkNotShutdown();
            final int size;
            if (downloads==null || downloads.isEmpty()) {
                DRMUtilities.logDebug(TAG, "No downloads to cancel");
                size = 0;
            } else {
                DRMUtilities.logDebug(TAG, "Cancelling all pending downloads");

                // The map is copied and cleared before any session is stopped, so a removeDownload
                // call made during stopping finds nothing to remove and the loop still sees every
                // entry.
                Map<UUID, PendingDownload> d2 = new HashMap<UUID, PendingDownload>(downloads);
                downloads.clear();
                // Iterate over a copy of the map, the original has already been cleared

                for (PendingDownload o : d2.values()) {
                    o.session.stopDownload();
                    o.session.waitForDownloadThread();
                    // The content is released only after waitForDownloadThread returns, so the
                    // session thread has finished by then.
                    o.content.release();

                    o.session = null;
                    o.content = null;
                }

                // The count is taken from the copy, e.g. three pending downloads give 3, whether
                // or not they had been started.
                size = d2.size();
                d2.clear();
            }
            return size;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final int cancelAllPendingDownloads() {
        // The early check fails before the lock is taken; cancelAllDownloads(false) checks again
        // under the lock.
        checkNotShutdown();
        return cancelAllDownloads(false);
    }

    @Override
    public final List<DRMContent> retrieveDownloadingDRMContent() {
        checkNotShutdown();
        lock.lock();
        try {
            checkNotShutdown();
            if (downloads == null)
                return Collections.emptyList();

            // A fresh list per call, holding the content of every registered download including
            // those not yet started, so callers cannot change the map through it.
            List<DRMContent> pending = new ArrayList<DRMContent>();
            for (PendingDownload s : downloads.values())
                pending.add(s.content);

            return pending;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final List<DRMCacheInfo> retrieveDRMCacheInfo() {
        checkNotShutdown();

        // Because the inner check sits inside the try, a shutdown detected here reaches the caller
        // as a DRMAgentException with INVALID_STATE rather than as the IllegalStateException.
        try {
            checkNotShutdown();
            CacheIndex index = CacheManager2.loadIndex();

            List<DRMCacheInfo> infos = new ArrayList<DRMCacheInfo>();
            if (index!=null && index.cacheNames!=null) {
                // The key list is copied before the loop so that changes to the index during
                // iteration do not affect it. Keys that are no longer cached, or whose info loads
                // as null, are left out.
                for (String key : new ArrayList<String>(index.cacheNames)) {
                    if (CacheManager2.isCached(key)) {
                        DRMCacheInfo o = CacheManager2.getCacheInfo(key);
                        if (o != null)
                            infos.add(o);
                    }
                }
            }

            return infos;
        } catch (Exception e) {
            DRMUtilities.logError(TAG, "Error loading cache index data: " + e.getMessage(), e);
            throw new DRMAgentException("Error loading cache index data: " + e.getMessage(), DRMError.INVALID_STATE, e);
        }
    }

    @Override
    public final DRMCacheStatus retrieveDRMCacheStatus() {
        checkNotShutdown();
        checkNotShutdown();
        // A null index gives an empty status. Otherwise only keys that are still cached count,
        // e.g. two cached keys occupying 100 and 250 give a space of 350 and a content count of 2.
        CacheIndex index = CacheManager2.loadIndex();
        final DRMCacheStatus cacheStatus;
        if (index == null) {
            cacheStatus = new DRMCacheStatus(0, 0);
        } else {
            long totalSpace = 0;
            int totalContent = 0;
            for (String key : index.cacheNames) {
                if (CacheManager2.isCached(key)) {
                    totalSpace += CacheManager2.getSpaceOccupied(key);
                    totalContent++;
                }
            }
            cacheStatus = new DRMCacheStatus(totalSpace, totalContent);
        }
        return cacheStatus;
    }

    @Override
    public final DRMCacheState isCached(URI uri) {
        DRMUtilities.requireNonNull("uri", uri);
        checkNotShutdown();
        checkNotShutdown();
        final DRMCacheState state;
        // The key comes from the URI string alone. A missing entry maps to NONE, and a present
        // entry maps to COMPLETE or PARTIAL depending on whether its video is complete.
        String key = CacheManager2.cacheKey(uri.toString());
        if (!CacheManager2.isCached(key))
            state = DRMCacheState.NONE;
        else if (CacheManager2.loadContentInfo(key).isVideoComplete())
            state = DRMCacheState.COMPLETE;
        else
            state = DRMCacheState.PARTIAL;
        return state;
    }

    /**
     * Called from listener callbacks without the lock. The field is read once into a local, and
     * the map is concurrent, so a single remove needs no further locking; a null map or id is a
     * no-op.
     */
    private void removeDownload(UUID id) {
        Map<UUID, PendingDownload> current = downloads;
        if (current != null && id != null)
            current.remove(id);
    }

    private void checkNotShutdown() {
        // Should never happen under normal conditions
        if (shutdown)
            throw new IllegalStateException(
                    "Download manager is shutdown which usually hints at DRMAgent also being " +
                    "released.  Please check for possible threading issues");
    }

    @Override
    public final boolean clearCachedData(URI uri) {
        DRMUtilities.requireNonNull("uri", uri);
        // Refuses to delete content that a registered download is using. This method has no
        // shutdown check of its own; it reaches one only through isActivelyDownloading.
        if (isActivelyDownloading(uri))
            throw new DRMAgentException("Content located at " + uri + " is being actively downloaded, make sure you cancel the download for the URL first", DRMError.INVALID_STATE);

        String key = CacheManager2.cacheKey(uri.toString());
        final boolean removed;
        // Returns true only when a cached entry existed and was handed to deleteItem.
        if ((removed = CacheManager2.isCached(key)))
            CacheManager2.deleteItem(key);
        return removed;
    }

    @Override
    public final boolean addGlobalDownloadEventListener(DownloadEventListener globalListener) {
        // Set semantics: adding a listener that is already present returns false and does not
        // register it twice.
        return globalListeners.add(globalListener);
    }

    @Override
    public final boolean removeGlobalDownloadEventListener(DownloadEventListener globalListener) {
        return globalListeners.remove(globalListener);
    }

    /**
     * Compares by URI equality against every registered download, started or not, and throws once
     * the manager is shut down.
     */
    private boolean isActivelyDownloading(URI originalContentURI) {
        lock.lock();
        try {
            checkNotShutdown();
            if (downloads != null) {
                for (PendingDownload download : downloads.values())
                    if (originalContentURI.equals(download.content.getOriginalContentURI()))
                        return true;
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    @Override
    public final UUID download(final DRMContent content) {
        checkDownloadAndPlay(content);
        checkNotShutdown();

        // Only the content's own state is checked here; any state other than the two downloading
        // states is allowed through.
        switch( content.getDRMContentState() ) {
            case DOWNLOADING:
            case OPEN_AND_DOWNLOADING:
                throw new DRMAgentException("Content located at " + content.getOriginalContentURI() + " is already being actively downloaded, make sure you cancel the download first", DRMError.INVALID_STATE);
            default:
                break;
        }

        // The previous listener is captured so that each wrapped callback calls it first and then
        // every global listener, in that order.
        final DownloadEventListener existingListener = content.getDownloadEventListener();

        content.setDownloadEventListener(new DownloadEventListener() {
            @Override
            public final void error(DRMContent drmContent, DRMError drmError) {
                DRMUtilities.logDebug(TAG, "Error signaled, will propagate: " + existingListener + " : " + drmError);

                if (existingListener != null)
                    existingListener.error(drmContent, drmError);

                for (DownloadEventListener globalListener : globalListeners)
                    globalListener.error(drmContent, drmError);

                // Error and stopped events remove the content's identifier from the pending map;
                // complete, started and segment events leave it there.
                removeDownload(drmContent.getDownloadAndPlayIdentifier());
            }

            @Override
            public final void started(DRMContent drmContent, int currentSegment, int totalSegments, int segmentsDownloaded) {
                DRMUtilities.logDebug(TAG, "Download start signaled, will propagate: " + existingListener);

                if (existingListener != null)
                    existingListener.started(drmContent, currentSegment, totalSegments, segmentsDownloaded);

                for (DownloadEventListener globalListener : globalListeners)
                    globalListener.started(drmContent, currentSegment, totalSegments, segmentsDownloaded);
            }

            @Override
            public final void segmentDownloaded(DRMContent drmContent, int currentSegment, int totalSegments, int segmentsDownloaded, int secondsDownloaded) {
                DRMUtilities.logDebug(TAG, "Segment downloaded signaled, will propagate: " + existingListener);

                if (existingListener != null)
                    existingListener.segmentDownloaded(drmContent, currentSegment, totalSegments, segmentsDownloaded, secondsDownloaded);

                for (DownloadEventListener globalListener : globalListeners)
                    globalListener.segmentDownloaded(drmContent, currentSegment, totalSegments, segmentsDownloaded, secondsDownloaded);
            }

            @Override
            public final void complete(DRMContent drmContent, int currentSegment, int totalSegments) {
                DRMUtilities.logDebug(TAG, "Download complete signaled, will propagate: " + existingListener);

                if (existingListener != null)
                    existingListener.complete(drmContent, currentSegment, totalSegments);

                for (DownloadEventListener globalListener : globalListeners)
                    globalListener.complete(drmContent, currentSegment, totalSegments);
            }

            @Override
            public final void stopped(DRMContent drmContent, int currentSegment, int totalSegments,
                                      int segmentsDownloaded) {
                DRMUtilities.logDebug(TAG, "Download stopped signaled, will propagate: " + existingListener);

                if (existingListener != null)
                    existingListener.stopped(drmContent, currentSegment, totalSegments, segmentsDownloaded);

                for (DownloadEventListener globalListener : globalListeners)
                    globalListener.stopped(drmContent, currentSegment, totalSegments, segmentsDownloaded);

                removeDownload(drmContent.getDownloadAndPlayIdentifier());
            }
        });

        // The worker hands over its exception, or null on success, and the calling thread blocks
        // in exchange(null) until then, so download() never returns before initialize has
        // finished.
        final Exchanger<Exception> exchanger = new Exchanger<Exception>();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DRMUtilities.logDebug(TAG, "Initiating download of content: " + content.getOriginalContentURI());

                Exception ex = null;

                try {
                    ((DRMContentImpl)content).initialize();
                    DRMUtilities.logDebug(TAG, "Download of content initiated: " + content.getOriginalContentURI());
                } catch (Exception e) {
                    ex = e;
                    DRMUtilities.logError(TAG, "Error occurred while initiating opening of content for download: " + e.getMessage(), e);
                    // On failure the content is released in the worker before the exception is
                    // passed back, so the caller receives an already released content.
                    content.release();
                }
                try {
                    exchanger.exchange(ex);
                } catch (InterruptedException e) {
                    DRMUtilities.logError(TAG, "Error while exchanging");
                }
            }
        });

        thread.start();

        try {
            // A DRMAgentException keeps its own error code; any other failure is reported as
            // UNEXPECTED_CONTENT_ERROR.
            Exception ex = exchanger.exchange(null);
            if (ex != null) {
                if (ex instanceof DRMAgentException)
                    throw (DRMAgentException)ex;
                else
                    throw new DRMAgentException(ex.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, ex);
            }
        } catch (InterruptedException e) {
            DRMUtilities.logError(TAG, "Interrupted while waiting to exchange");
            throw new DRMAgentException("Interrupted while waiting to exchange", DRMError.INVALID_STATE);
        }

        return content.getDownloadAndPlayIdentifier();
    }

    /**
     * The four formats accepted here match the cases that prepareDownload can build a lookup for.
     */
    private static void checkDownloadAndPlay(final DRMContent drmContent) {
        DRMUtilities.requireNonNull("drmContent", drmContent);

        if (!drmContent.isDownloadAndPlay())
            throw new DRMAgentException("Only 'download & play' enabled content may be registered to complete download", DRMError.INVALID_STATE);

        DRMContentFormat format = drmContent.getDRMContentFormat();
        switch( format ) {
            case HTTP_LIVE_STREAMING:
            case SMOOTH_STREAMING:
            case CFF:
            case PIFF:
                break;
            default:
                throw new DRMAgentException("'Download & Play' is only supported for PIFF, CFF, HTTP_LIVE_STREAMING and SMOOTH_STREAMING content formats", DRMError.NOT_SUPPORTED);
        }
    }

    /**
     * Request shutdown operation.
     */
    public final void shutdown() {
        // A second call returns at once because of the flag check. Global listeners are cleared
        // only after all downloads have been cancelled.
        lock.lock();
        try {
            if (shutdown)
                return;

            DRMUtilities.logDebug(TAG, "Shutting down download manager: " + (downloads != null ? downloads.size() : 0) + " download(s) pending");
            // Runs with the lock still held; the lock is reentrant, so cancelAllDownloads can take
            // it again. The flag is set after it, as releasing each content cancels its download.
            cancelAllDownloads(true);
            shutdown = true;

            DRMUtilities.logDebug(TAG, "Shutdown completed");
            globalListeners.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * One registered download. initiated stops a second startDownload, and downloadId is the same
     * value as the map key.
     */
    private static final class PendingDownload {
        DRMContent content;
        DownloadAndPlayHelper session;
        UUID downloadId;
        boolean initiated;
    }
}
