/*
 * Keeps an in-memory DownloadQueue and the QueueDatabase in step, and runs one worker thread that
 * downloads the next item with an operation from the library's extensions factory. The worker
 * publishes operation and downloading under this object's lock, so other threads can cancel the
 * running download. Changes to the queue end with wake, whose notifyAll cuts the worker's idle
 * wait short. The operation reports back through the listener methods, which update item status
 * and send events. start creates the worker and stop ends it.
 */
package com.ixletor.vstb.download;

import com.ixletor.vstb.cache.ContentCache;
import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.cache3.AuthManager;
import com.ixletor.vstb.cache3.QueueDatabase;
import com.ixletor.vstb.core.DownloadEventReporter;
import com.ixletor.vstb.download.queue.callbacks.EnqueueTask;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.DownloadRestrictions;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.extensions.IDownloadOperationExtension;
import com.ixletor.vstb.hidden.internal.HttpDownloadTaskListener;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.service.queue.ActiveDownloadQueue;
import com.ixletor.vstb.tracking.MediaAsset;

import java.util.ArrayList;

/**
 * The download manager's queue: a {@link DownloadQueue} kept in step with the
 * {@link QueueDatabase}; an item may be downloaded while its rights are held.
 * Its worker thread downloads the queue's next item, one at a time, by the
 * library's download operation.
 */
class QueueManager implements DownloadRightsChecker, HttpDownloadTaskListener {

    private static final String TAG = QueueManager.class.getSimpleName();

    private final DownloadQueue queue = new DownloadQueue(this);
    /**
     * Volatile because callers on other threads write them and the worker loop reads them; items
     * are picked only while both are true.
     */
    private volatile boolean enabled = true;
    private volatile boolean running = false;

    /** How long the worker waits for work before it looks at the queue again. */
    private static final long IDLE_WAIT_MS = 5000;

    /**
     * operation and downloading are set and cleared together under the lock, so whenever operation
     * is non-null, downloading names its item.
     */
    private Thread worker;
    private IDownloadOperationExtension operation;
    private QueueItem downloading;

    void start() {
        // The queue is reloaded before the thread starts, so the worker's first look sees the
        // stored items.
        running = true;
        queue.reloadItems();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                processQueue();
            }
        }, TAG);
        worker.start();
    }

    void stop() {
        // running is cleared first, so the woken worker leaves its loop at the next check. The
        // running download is cancelled, keeping its partial file.
        running = false;
        stopDownload(null, false);
        wake();
    }

    /**
     * Wakes the worker; a running download whose item was set to another state (moved back
     * in the queue) is stopped, to be taken up again in its turn.
     */
    private synchronized void wake() {
        // Only a download whose item is no longer DOWNLOADING is cancelled, and its partial file
        // is kept.
        if (operation != null && downloading.getStatus() != QueueItem.Status.DOWNLOADING) {
            operation.cancel(false);
        }
        notifyAll();
    }

    /**
     * Downloads the queue's next item while the manager runs; waits while there is none
     * or the queue is disabled, and after a download the connection or the storage interrupted.
     */
    private void processQueue() {
        while (running) {
            // A disabled or stopped manager counts as an empty queue, so the worker waits instead
            // of picking an item.
            QueueItem item = isEnabled() ? queue.nextItem() : null;
            if (item == null) {
                // idle is false only on thread interruption, which ends this worker; a new one
                // comes only from start.
                if (!idle()) {
                    return;
                }
                continue;
            }
            download(item);
            // An interrupted item makes the worker wait before the next pick, so it does not rush
            // straight back into the same failure. Other outcomes move on at once.
            if (item.getStatus() == QueueItem.Status.INTERRUPTED && !idle()) {
                return;
            }
        }
    }

    /**
     * Waits a while, or until woken.
     *
     * @return false if the worker was interrupted
     */
    private synchronized boolean idle() {
        try {
            // wait releases the lock for up to IDLE_WAIT_MS. A timeout and a notifyAll from wake
            // both return true, so the loop simply looks at the queue again.
            wait(IDLE_WAIT_MS);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private void download(QueueItem item) {
        // The status is set before operation is published, so a wake in between cannot cancel the
        // new download through its status check.
        queue.setItemStatus(item, QueueItem.Status.DOWNLOADING);
        IDownloadOperationExtension op = LibraryService.getInstance().getExtensionsFactory()
                .getLibraryOperationsFactory().createDownloadOperation();
        synchronized (this) {
            operation = op;
            downloading = item;
        }
        // The worker takes no other item until downloadQueueItem returns, and the item is listed
        // in ActiveDownloadQueue for that span.
        ActiveDownloadQueue.getInstance().add(item);
        op.downloadQueueItem(item, this);
        ActiveDownloadQueue.getInstance().remove(item);
        synchronized (this) {
            operation = null;
            downloading = null;
        }
    }

    /**
     * Stops the running download if it is the given item's (any item's when null).
     */
    private synchronized void stopDownload(String contentId, boolean deleteFile) {
        // A null contentId matches any download; otherwise items are matched by content id, not by
        // identity.
        if (operation != null && (contentId == null || downloading.getContentId().equals(contentId))) {
            operation.cancel(deleteFile);
        }
    }

    @Override
    public void onDownloadBegin(QueueItem queueItem) {
        DownloadEventReporter.getInstance().notifyDownloadQueueUpdate(queue.snapshot());
    }

    @Override
    public void updateProgress(QueueItem queueItem, long bytesWritten, long downloadRate, long timeRemaining) {
        if (queueItem.getFileSize() > 0) {
            // Percent is bytes over size: 250 of 1000 gives 25.0. With no positive size the value
            // is left alone, since the double division would give infinity or NaN.
            queueItem.setPercentDownloaded(bytesWritten * 100.0 / queueItem.getFileSize());
        }
        DownloadEventReporter.getInstance().notifyDownloadProgress(queueItem);
    }

    @Override
    public void onDownloadComplete(QueueItem queueItem, long bytesWritten) {
        queueItem.setPercentDownloaded(100);
        // The item is marked COMPLETE, then removed. Its content enters the content cache only if
        // AuthManager has a media asset for its id.
        queue.setItemStatus(queueItem, QueueItem.Status.COMPLETE);
        queue.removeItem(queueItem);
        MediaAsset asset = AuthManager.getInstance().getMediaAsset(queueItem.getContentId());
        if (asset != null) {
            ContentCache.getInstance().addItem(asset);
        }
        DownloadEventReporter.getInstance().notifyDownloadComplete(queueItem.getContentItem());
    }

    @Override
    public void onDownloadFailed(QueueItem queueItem, Throwable exception, int errorCode) {
        queue.markFailed(queueItem.getContentId());
        DownloadEventReporter.getInstance().notifyDownloadFailed(queueItem.getContentItem(),
                QPErrorFactory.getQPErrorFromCode(errorCode));
    }

    @Override
    public void onSDCardFull(QueueItem queueItem) {
        // A full card interrupts the whole queue rather than failing one item, and one queue-wide
        // event is reported.
        queue.interruptAll();
        DownloadEventReporter.getInstance().notifyDownloadQueueInterrupted(
                QPErrorFactory.getQPErrorFromCode(QPError.DM_STORAGE_FULL));
    }

    @Override
    public void onLocalFileError(QueueItem queueItem) {
        // Reported as an ordinary failure with the file storage code.
        onDownloadFailed(queueItem, null, QPError.DM_FILE_STORAGE_FAILURE);
    }

    @Override
    public void onConnectionLoss() {
        queue.interruptAll();
        DownloadEventReporter.getInstance().notifyDownloadQueueInterrupted(
                QPErrorFactory.getQPErrorFromCode(QPError.DM_NETWORK_ERROR_DURING_DOWNLOAD));
    }

    /**
     * Reloads the queue from the database and, if asked, checks the items' rights again.
     */
    void refresh(boolean verifyRights) {
        queue.reloadItems();
        if (verifyRights) {
            queue.verifyRights();
        }
    }

    void setEnabled(boolean enabled) {
        // Disabling cancels the running download, keeping its file. wake runs either way, so a
        // waiting worker reacts at once instead of after its idle wait.
        this.enabled = enabled;
        if (!enabled) {
            stopDownload(null, false);
        }
        wake();
    }

    boolean isEnabled() {
        return enabled && running;
    }

    void enqueue(EnqueueTask task) {
        QueueItem item = task.getQueueItem();
        // The database is written before the in-memory queue and before success is reported; then
        // the worker is woken.
        QueueDatabase.getInstance().enqueue(item);
        queue.addItem(item);
        task.notifySuccess();
        wake();
    }

    /**
     * Queues the download of the content a media asset gives the rights of.
     */
    void addDownload(MediaAsset asset, DownloadRestrictions restrictions, boolean fromFavoriteFeed) {
        ContentItem contentItem = new ContentItem(asset.getContentId());
        contentItem.setDownloadRestrictions(restrictions);
        // the file goes where the content cache looks for it; the asset's end time holds the content's size
        QueueItem item = new QueueItem(contentItem, asset.getUrl(),
                CacheFileManager.resolvePath(CacheFileManager.TYPE_PRIMARY, MediaAsset.cacheKeyFor(asset.getContentId())),
                asset.getType(), fromFavoriteFeed);
        item.setFileSize(asset.getEndTime());
        QueueDatabase.getInstance().enqueue(item);
        queue.addItem(item);
        wake();
    }

    /**
     * Queues again the failed download of the content a media asset gives the rights of.
     */
    void retryDownload(MediaAsset asset) {
        // An unknown content id is ignored, but the worker is still woken.
        QueueItem item = queue.findByContentId(asset.getContentId());
        if (item != null) {
            queue.setItemStatus(item, QueueItem.Status.QUEUED);
        }
        wake();
    }

    void pause() {
        queue.pauseAll();
        stopDownload(null, false);
    }

    void resume() {
        queue.resumeAll();
        wake();
    }

    /**
     * Queues again a paused or interrupted item.
     */
    boolean resume(String contentId) {
        QueueItem item = queue.findByContentId(contentId);
        if (item == null) {
            return false;
        }
        // Returns true for any known item, but only PAUSED or INTERRUPTED ones are queued again;
        // others keep their state.
        if (item.getStatus() == QueueItem.Status.PAUSED || item.getStatus() == QueueItem.Status.INTERRUPTED) {
            queue.setItemStatus(item, QueueItem.Status.QUEUED);
        }
        wake();
        return true;
    }

    /**
     * Moves an item to a position among the active items, one place at a time.
     */
    boolean move(String contentId, int newPosition) {
        int position = queue.indexOfContentId(contentId);
        // Integer.MAX_VALUE marks an unknown id, and the target must lie among the active items.
        // The item then moves one step at a time, in queue and database alike: from position 3 to
        // 1 takes two moveUp calls on each.
        if (position == Integer.MAX_VALUE || newPosition < 0 || newPosition >= queue.activeCount()) {
            return false;
        }
        for (; position > newPosition; position--) {
            queue.moveUp(contentId);
            QueueDatabase.getInstance().moveUp(contentId);
        }
        for (; position < newPosition; position++) {
            queue.moveDown(contentId);
            QueueDatabase.getInstance().moveDown(contentId);
        }
        wake();
        return true;
    }

    /**
     * Pauses an item, stopping its download.
     */
    boolean cancel(String contentId) {
        QueueItem item = queue.findByContentId(contentId);
        if (item == null) {
            return false;
        }
        // PAUSED is set before the stop, and unlike remove, the partial file is kept.
        queue.setItemStatus(item, QueueItem.Status.PAUSED);
        stopDownload(contentId, false);
        return true;
    }

    boolean remove(String contentId) {
        if (!queue.containsContentId(contentId)) {
            return false;
        }
        // The download is cancelled with its file deleted, then the item leaves the queue and the
        // database.
        stopDownload(contentId, true);
        queue.removeByContentId(contentId);
        QueueDatabase.getInstance().removeItemById(contentId);
        return true;
    }

    boolean contains(String contentId) {
        return queue.containsContentId(contentId);
    }

    ArrayList<QueueItem> getItems() {
        return queue.snapshot();
    }

    void setItemDetail(String contentId, String detail) {
        // The detail is only logged; nothing is stored on the item.
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, contentId + " " + detail);
    }

    @Override
    public void refreshRights() {
        queue.verifyRights();
    }

    @Override
    public boolean checkRights(QueueItem item, boolean refresh, String reason) {
        // refresh and reason are unused; the answer is AuthManager.hasRights for the content id.
        return AuthManager.getInstance().hasRights(item.getContentId());
    }

    @Override
    public QPError getContext() {
        return QPErrorFactory.getQPErrorFromCode(QPError.DM_CONTENT_ITEM_RIGHTS_ERROR);
    }
}
