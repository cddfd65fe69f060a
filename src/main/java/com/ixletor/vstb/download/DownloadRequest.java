/*
 * Wraps the inputs for DownloadManager2.createDownloadTask: either a content item given directly,
 * or the item a task scheduler holds. With a scheduler, the scheduler also decides whether the
 * download is a retry.
 */
package com.ixletor.vstb.download;

import com.ixletor.vstb.download.queue.callbacks.TaskScheduler;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.ContentItem;

/**
 * Starts the download of a content item by requesting its rights; a queue task, when there is
 * one, hears of the outcome.
 */
class DownloadRequest {

    private final TaskScheduler taskScheduler;
    private final ContentItem contentItem;
    private final boolean fromFavoriteFeed;

    DownloadRequest(ContentItem contentItem, boolean fromFavoriteFeed) {
        this.taskScheduler = null;
        this.contentItem = contentItem;
        this.fromFavoriteFeed = fromFavoriteFeed;
    }

    DownloadRequest(TaskScheduler taskScheduler) {
        this.taskScheduler = taskScheduler;
        this.contentItem = taskScheduler.getRequest();
        this.fromFavoriteFeed = false;
    }

    Cancellable execute() {
        // Only a scheduler can make this a retry. Without one it is always a first attempt, and a
        // scheduler-built request is never marked as from the favorite feed.
        boolean retry = taskScheduler != null && taskScheduler.isRetry();
        return DownloadManager2.getInstance().createDownloadTask(taskScheduler, contentItem, retry, fromFavoriteFeed);
    }
}
