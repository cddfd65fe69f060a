/*
 * Delivers a captured finished content item to the reporter's download listener's completion
 * callback when this task runs.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.exposed.model.ContentItem;

class DownloadCompleteNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final ContentItem contentItem;

    DownloadCompleteNotifier(DownloadEventReporter reporter, ContentItem contentItem) {
        this.reporter = reporter;
        this.contentItem = contentItem;
    }

    @Override
    public void run() {
        // Checked when run; with no download listener set, the completion is dropped.
        if (this.reporter.downloadListener != null) {
            this.reporter.downloadListener.onDownloadComplete(this.contentItem);
        }
    }
}
