/*
 * Delivers a captured list of expired content items to the reporter's expired-items listener when
 * this task runs.
 */
package com.ixletor.vstb.core;

import java.util.ArrayList;

class ContentItemsExpiredNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final ArrayList contentItems;

    ContentItemsExpiredNotifier(DownloadEventReporter reporter, ArrayList contentItems) {
        this.reporter = reporter;
        this.contentItems = contentItems;
    }

    @Override
    public void run() {
        // Checked when run, not when built; with no listener set, the event is dropped.
        if (this.reporter.contentItemsExpiredListener != null) {
            this.reporter.contentItemsExpiredListener.onContentItemsExpired(this.contentItems);
        }
    }
}
