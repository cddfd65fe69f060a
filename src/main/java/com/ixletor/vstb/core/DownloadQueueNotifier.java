/*
 * Passes the captured download queue list to the reporter's download listener as a queue update
 * when this task runs.
 */
package com.ixletor.vstb.core;

import java.util.ArrayList;

class DownloadQueueNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final ArrayList downloadQueue;

    DownloadQueueNotifier(DownloadEventReporter reporter, ArrayList downloadQueue) {
        this.reporter = reporter;
        this.downloadQueue = downloadQueue;
    }

    @Override
    public void run() {
        // With no listener set at run time, nothing is sent.
        if (this.reporter.downloadListener != null) {
            this.reporter.downloadListener.onDownloadQueueUpdate(this.downloadQueue);
        }
    }
}
