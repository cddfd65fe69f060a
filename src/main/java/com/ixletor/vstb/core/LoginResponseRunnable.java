/*
 * Carries a login response JSON object to the reporter's login listener on the handler's thread.
 * The listener is read when the runnable runs, so a listener removed by clear() in the meantime
 * receives nothing.
 */
package com.ixletor.vstb.core;

import org.json.JSONObject;

class LoginResponseRunnable implements Runnable {
    final DownloadEventReporter reporter;
    final JSONObject response;

    LoginResponseRunnable(DownloadEventReporter reporter, JSONObject response) {
        this.reporter = reporter;
        this.response = response;
    }

    @Override
    public void run() {
        if (reporter.loginListener != null) {
            reporter.loginListener.onLoginResponse(response);
        }
    }
}
