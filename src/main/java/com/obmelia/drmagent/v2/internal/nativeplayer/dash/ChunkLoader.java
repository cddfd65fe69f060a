/*
 * Downloads a batch of chunks in parallel on a three-thread pool and lets one caller block until
 * the batch is done. loadChunks counts each task as pending before submitting it. Each task claims
 * its chunk through startLoading, fetches it over HTTP and returns the bytes with storeData, and
 * the last task to finish records the end time and wakes waitFor. Failures are recorded in a
 * shared error field rather than thrown from worker threads, and waitFor or loadChunk then reports
 * them to the native layer and throws. waitFor and cancel shut the pool down, so an instance
 * serves one batch.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class ChunkLoader {

    /**
     * Three worker threads limit how many chunks download at once; the pool is never replaced, so
     * once waitFor or cancel shuts it down no further batch can be submitted.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Set by loadChunks; endTime is set by the task that brings pendingCount to zero, and waitFor
     * returns the difference.
     */
    private long startTime;
    private long endTime;
    /**
     * Total bytes received by all tasks, updated atomically because tasks run concurrently; read
     * through getBytesLoaded after the batch.
     */
    private AtomicInteger bytesLoaded = new AtomicInteger(0);
    /**
     * Error recorded by a failing task or an interrupted waitFor; checkError reports it and throws
     * while it is non-null.
     */
    private DRMError loadError;
    private URL errorUrl;
    /**
     * Number of submitted tasks not yet finished, also used as the monitor that waitFor waits on
     * and finishing tasks notify.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * Contract between the loader and what it fetches: startLoading says whether this caller must
     * download, getLoadUrl gives the location, and storeData receives the bytes or null.
     */
    public interface Loadable {

        public boolean startLoading() throws InterruptedException;

        public ChunkLocation getLoadUrl();

        public void storeData(byte[] data);
    }

    private final class ChunkLoadTask implements Runnable {

        private Loadable loadable;

        private ChunkLoadTask(Loadable loadable) {
            this.loadable = loadable;
        }

        @Override()
        public final void run() {
            // The pending count is decremented even when loading failed, so waitFor cannot hang
            // on a failed chunk.
            load();
            /*
             * check if we are finished by comparing
             * pending download count to 0.  If we are
             * finished then notify any waiting threads.
             */
            if (pendingCount.decrementAndGet() == 0) {
                endTime = System.currentTimeMillis();
                synchronized (pendingCount) {
                    pendingCount.notifyAll();
                }
            }
        }

        /**
         * Downloads only when startLoading claims the loadable; any exception, including the
         * offline-mode one from fetch, stores null so threads blocked in startLoading are woken,
         * and sets an HTTP error if none is recorded yet.
         */
        public final void load() {

            /*
             * analyze the loadable to see if we already have the chunk
             * data otherwise request
             */
            boolean proceed = false;
            try {
                proceed = loadable.startLoading();
                if (proceed) {

                    ChunkLocation url = loadable.getLoadUrl();

                    byte[] data = fetch(url);

                    loadable.storeData(data);
                }
            } catch (Exception e) {
                DRMUtilities.logError("dash.ChunkLoader", "loading failed", e);
                loadable.storeData(null);
                if (loadError == null) {
                    loadError = DRMError.IO_HTTP_ERROR;

                }
            }
        }

        private byte[] fetch(ChunkLocation url) throws IOException {

            if (DRMUtilities.offlineMode) {
                DRMUtilities.logWarning("dash.ChunkLoader", "In offline mode, will not download required data");
                throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
            }

            // The location's url field is cast to URL; a configured connection helper may rewrite
            // it as a media segment request.
            URL remoteURL = (URL) url.url;
            if (DRMUtilities.connectionHelper != null) {
                remoteURL = DRMUtilities.connectionHelper.rewriteURL(HTTPConnectionHelper.RequestType.MEDIA_SEGMENT, remoteURL);
            }

            byte[] data = null;
            try {
                HttpDataRetriever.DataRequest dataReq = new HttpDataRetriever.DataRequest(HttpDataRetriever.HttpMethod.GET, remoteURL, 0);
                if (url.byteRange != null) {
                    // An inclusive byte range "a-b" sets rangeStart to a and byteCount to
                    // b - a + 1.
                    String[] parts = url.byteRange.split("-");
                    // For example "1000-1999" gives rangeStart 1000 and byteCount 1000; a range
                    // without '-' throws and is handled by the catch below.
                    dataReq.rangeStart = Integer.parseInt(parts[0]);
                    dataReq.byteCount = Integer.parseInt(parts[1]) - dataReq.rangeStart + 1;
                }
                HttpDataRetriever.DataResult dataResult = new HttpDataRetriever.DataResult();
                HttpDataRetriever.downloadInto(dataReq, dataResult);

                data = dataResult.data;
                if (data != null) {
                    bytesLoaded.addAndGet(data.length);
                }

            } catch (Exception e) {
                DRMUtilities.logError("dash.ChunkLoader", "Error occurred while fetching remote bytes: " + e.getMessage(), e);
                // Download errors are not rethrown: data stays null, the error and URL are
                // recorded, and load still stores the null.
                loadError = DRMError.IO_HTTP_ERROR;
                errorUrl = remoteURL;
            }

            return data;
        }

    }

    /**
     * Returns at once; completion is observed through waitFor. An empty list submits nothing, so
     * pendingCount stays zero and no task sets endTime.
     */
    public final void loadChunks(List<? extends Loadable> loadables) {
        this.startTime = System.currentTimeMillis();
        for (Loadable loadable : loadables) {
            ChunkLoadTask task = new ChunkLoadTask(loadable);
            // The count is raised before submission, so a fast task cannot bring it below zero.
            pendingCount.incrementAndGet();
            this.executor.execute(task);
        }
    }

    /**
     * Loads one chunk synchronously on the calling thread, bypassing the pool and pendingCount,
     * then throws if any error is recorded.
     */
    public final void loadChunk(Chunk chunk) {
        new ChunkLoadTask(chunk).load();
        checkError();
    }

    /**
     * Blocks until every submitted task has finished, then shuts the pool down and waits up to two
     * seconds for it; returns the elapsed milliseconds, with 0 raised to 1.
     */
    public final int waitFor() {
        synchronized (pendingCount) {
            try {
                // The loop guards against spurious wakeups; finishing tasks must take this same
                // lock to notify, so a decrement landing between the check and wait() still wakes
                // this thread.
                while (pendingCount.get() > 0) {
                    pendingCount.wait();
                }
                executor.shutdown();
                executor.awaitTermination(2 * 1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt cancels the pool and becomes a general error, so checkError below
                // throws.
                cancel();
                DRMUtilities.logDebug("dash.ChunkLoader", "waitFor() was interrupted");
                loadError = DRMError.GENERAL_DRM_ERROR;
            }
        }
        checkError();
        int passedTime = (int) (endTime - startTime);
        if(passedTime == 0) {
            passedTime = 1;
        }
        return passedTime;
    }

    /**
     * Passes the recorded error and the failing URL, which may be null, to the native callback
     * before throwing.
     */
    private void checkError() {
        if (loadError != null) {
            DRMUtilities.logDebug("dash.ChunkLoader", "load chunks failed");
            DRMAgentNativeBridge.nativeErrorCallback(loadError, errorUrl);
            throw new DRMAgentException("loading of chunks failed");
        }
    }

    public final int getBytesLoaded() {
        return this.bytesLoaded.get();
    }

    /**
     * Stops accepting tasks and waits up to two seconds; because shutdown is used rather than
     * shutdownNow, tasks already queued still run.
     */
    public final void cancel() {
        try {
            executor.shutdown();
            executor.awaitTermination(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            DRMUtilities.logDebug("dash.ChunkLoader", "cancel() was interrupted");
        }
    }
}
