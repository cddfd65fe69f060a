/*
 * Passes a captured login error to the reporter's login listener when this task runs.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.exposed.model.QPError;

class LoginErrorNotifier implements Runnable {
    final DownloadEventReporter reporter;
    final QPError error;

    LoginErrorNotifier(DownloadEventReporter reporter, QPError error) {
        this.reporter = reporter;
        this.error = error;
    }

    @Override
    public void run() {
        // With no login listener set at run time, the error is dropped.
        if (this.reporter.loginListener != null) {
            this.reporter.loginListener.onLoginError(this.error);
        }
    }
}
