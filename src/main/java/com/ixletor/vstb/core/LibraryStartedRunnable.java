/*
 * Posted by DownloadEventReporter.notifyLibraryStarted. When it runs, it reads libraryListener at
 * that moment and calls onLibraryStarted, and it does nothing if no listener is set.
 */
package com.ixletor.vstb.core;

class LibraryStartedRunnable implements Runnable {
    final DownloadEventReporter reporter;

    LibraryStartedRunnable(DownloadEventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        if (reporter.libraryListener != null) {
            reporter.libraryListener.onLibraryStarted();
        }
    }
}
