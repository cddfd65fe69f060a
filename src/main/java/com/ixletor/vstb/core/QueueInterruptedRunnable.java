/*
 * Posted to the queue callbacks by notifyDownloadQueueInterrupted. When it runs, it passes the
 * error to whichever download listener is set at that time, so a listener removed by clear() in
 * the meantime receives nothing.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.exposed.model.QPError;

class QueueInterruptedRunnable implements Runnable {
    final DownloadEventReporter reporter;
    final QPError error;

    QueueInterruptedRunnable(DownloadEventReporter reporter, QPError error) {
        this.reporter = reporter;
        this.error = error;
    }

    @Override
    public void run() {
        if (reporter.downloadListener != null) {
            reporter.downloadListener.onDownloadQueueInterrupted(error);
        }
    }
}
