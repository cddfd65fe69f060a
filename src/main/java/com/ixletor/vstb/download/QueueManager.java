package com.ixletor.vstb.download;

import com.ixletor.vstb.cache3.AuthManager;
import com.ixletor.vstb.cache3.QueueDatabase;
import com.ixletor.vstb.download.queue.callbacks.EnqueueTask;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.DownloadRestrictions;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.tracking.MediaAsset;

import java.util.ArrayList;

/**
 * The download manager's queue: a {@link DownloadQueue} kept in step with the
 * {@link QueueDatabase}; an item may be downloaded while its rights are held.
 */
class QueueManager implements DownloadRightsChecker {

    private static final String TAG = QueueManager.class.getSimpleName();

    private final DownloadQueue queue = new DownloadQueue(this);
    private volatile boolean enabled = true;
    private volatile boolean running = false;

    void start() {
        running = true;
        queue.reloadItems();
    }

    void stop() {
        running = false;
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
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled && running;
    }

    void enqueue(EnqueueTask task) {
        QueueItem item = task.getQueueItem();
        QueueDatabase.getInstance().enqueue(item);
        queue.addItem(item);
        task.notifySuccess();
    }

    /**
     * Queues the download of the content a media asset gives the rights of.
     */
    void addDownload(MediaAsset asset, DownloadRestrictions restrictions, boolean fromFavoriteFeed) {
        ContentItem contentItem = new ContentItem(asset.getContentId());
        contentItem.setDownloadRestrictions(restrictions);
        QueueItem item = new QueueItem(contentItem, asset.getUrl(), null, asset.getType(), fromFavoriteFeed);
        QueueDatabase.getInstance().enqueue(item);
        queue.addItem(item);
    }

    /**
     * Queues again the failed download of the content a media asset gives the rights of.
     */
    void retryDownload(MediaAsset asset) {
        QueueItem item = queue.findByContentId(asset.getContentId());
        if (item != null) {
            queue.setItemStatus(item, QueueItem.Status.QUEUED);
        }
    }

    void retryAll() {
        queue.requeueInterrupted();
    }

    void pause() {
        queue.pauseAll();
    }

    void resume() {
        queue.resumeAll();
    }

    boolean cancel(String contentId) {
        QueueItem item = queue.findByContentId(contentId);
        if (item == null) {
            return false;
        }
        queue.setItemStatus(item, QueueItem.Status.PAUSED);
        return true;
    }

    boolean remove(String contentId) {
        if (!queue.containsContentId(contentId)) {
            return false;
        }
        queue.removeByContentId(contentId);
        QueueDatabase.getInstance().removeItemById(contentId);
        return true;
    }

    void clear() {
        for (QueueItem item : queue.snapshot()) {
            queue.removeItem(item);
        }
        QueueDatabase.getInstance().clear();
    }

    boolean contains(String contentId) {
        return queue.containsContentId(contentId);
    }

    ArrayList<QueueItem> getItems() {
        return queue.snapshot();
    }

    void setItemDetail(String contentId, String detail) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, contentId + " " + detail);
    }

    @Override
    public void refreshRights() {
        queue.verifyRights();
    }

    @Override
    public boolean checkRights(QueueItem item, boolean refresh, String reason) {
        return AuthManager.getInstance().hasRights(item.getContentId());
    }

    @Override
    public QPError getContext() {
        return QPErrorFactory.getQPErrorFromCode(QPError.DM_CONTENT_ITEM_RIGHTS_ERROR);
    }
}
