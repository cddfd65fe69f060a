/*
 * Delivers a captured queue item and the error that stopped it to the reporter's download listener
 * as an interruption when this task runs.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;

class DownloadInterruptedNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final QueueItem queueItem;
    final QPError error;

    DownloadInterruptedNotifier(DownloadEventReporter reporter, QueueItem queueItem, QPError error) {
        this.reporter = reporter;
        this.queueItem = queueItem;
        this.error = error;
    }

    @Override
    public void run() {
        // Checked when run; with no listener set, the interruption is dropped.
        if (this.reporter.downloadListener != null) {
            this.reporter.downloadListener.onDownloadInterrupted(this.queueItem, this.error);
        }
    }
}
