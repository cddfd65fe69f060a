/*
 * Delivers one queue item's progress update to the reporter's download listener when this task
 * runs.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.exposed.model.QueueItem;

class DownloadProgressNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final QueueItem queueItem;

    DownloadProgressNotifier(DownloadEventReporter reporter, QueueItem queueItem) {
        this.reporter = reporter;
        this.queueItem = queueItem;
    }

    @Override
    public void run() {
        // Checked when run; with no listener, the update is dropped.
        if (this.reporter.downloadListener != null) {
            this.reporter.downloadListener.onDownloadProgressUpdate(this.queueItem);
        }
    }
}
