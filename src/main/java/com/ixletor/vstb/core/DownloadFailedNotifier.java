/*
 * Delivers a captured content item and its error to the reporter's download listener as a failed
 * download when this task runs.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;

class DownloadFailedNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final ContentItem contentItem;
    final QPError error;

    DownloadFailedNotifier(DownloadEventReporter reporter, ContentItem contentItem, QPError error) {
        this.reporter = reporter;
        this.contentItem = contentItem;
        this.error = error;
    }

    @Override
    public void run() {
        // Checked when run; with no download listener set, the failure is dropped.
        if (this.reporter.downloadListener != null) {
            this.reporter.downloadListener.onDownloadFailed(this.contentItem, this.error);
        }
    }
}
