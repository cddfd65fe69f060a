/*
 * Passes a new-version notice, with whether the upgrade is forced, the server's message and a URL,
 * to the reporter's library listener when this task runs.
 */
package com.ixletor.vstb.core;

class NewVersionNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final boolean forcedUpgrade;
    final String messageFromServer;
    final String url;

    NewVersionNotifier(DownloadEventReporter reporter, boolean forcedUpgrade, String messageFromServer, String url) {
        this.reporter = reporter;
        this.forcedUpgrade = forcedUpgrade;
        this.messageFromServer = messageFromServer;
        this.url = url;
    }

    @Override
    public void run() {
        // Checked when run; with no library listener, the notice is dropped.
        if (this.reporter.libraryListener != null) {
            this.reporter.libraryListener.onNewVersionAvailable(this.forcedUpgrade, this.messageFromServer, this.url);
        }
    }
}
