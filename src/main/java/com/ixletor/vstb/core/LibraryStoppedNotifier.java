/*
 * Tells the reporter's library listener that the library stopped when this task runs, or does
 * nothing if no listener is set then.
 */
package com.ixletor.vstb.core;

class LibraryStoppedNotifier implements Runnable {
    final DownloadEventReporter reporter;

    LibraryStoppedNotifier(DownloadEventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        if (this.reporter.libraryListener != null) {
            this.reporter.libraryListener.onLibraryStopped();
        }
    }
}
