/*
 * Passes a captured library error to the reporter's library listener when this task runs.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.exposed.model.QPError;

class LibraryErrorNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final QPError error;

    LibraryErrorNotifier(DownloadEventReporter reporter, QPError error) {
        this.reporter = reporter;
        this.error = error;
    }

    @Override
    public void run() {
        // Checked when run; with no library listener, the error is dropped.
        if (this.reporter.libraryListener != null) {
            this.reporter.libraryListener.onLibraryError(this.error);
        }
    }
}
