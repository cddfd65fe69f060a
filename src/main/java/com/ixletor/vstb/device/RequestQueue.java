/*
 * Handles the answer to the session request that startProcessing hands to the request manager.
 * Success stores the session, points the event logger at the report server and token, then
 * activates the library. A non-success answer takes the error path, which sets the shared request
 * state to error and tells the session controller. A cancel flag, cleared on every start, silences
 * all callbacks that arrive after cancel.
 */
package com.ixletor.vstb.device;

import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.core.SessionController;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.service.LibraryService;

/**
 * Opens the session with the VSTB server when {@link RequestManager} starts processing; once the
 * server answers, the event logger gets the report server named in the answer and the library
 * service is activated. A failed session puts the requests in the
 * error state and reports the error.
 */
class RequestQueue implements ActionHandler {

    /** The session answer's fields that give the event report server and its auth token. */
    static final String EVENT_REPORT_SERVER_URL = "eventReportServerUrl";
    static final String EVENT_REPORT_AUTH_TOKEN = "eventReportAuthToken";

    /**
     * Volatile, so a cancel made on one thread is seen by a callback that runs on another.
     */
    private volatile boolean cancelled = false;

    void startProcessing() {
        cancelled = false;
        RequestManager.getInstance().send(this, this, null);
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void onActionSucceeded(int actionId, ContentResponse response, Object userData) {
        // Unlike the error path, success is also dropped once the library has stopped, so a late
        // answer cannot activate a stopped library.
        if (cancelled || LibraryService.isStopped()) {
            return;
        }
        // The session is updated before the report server values are set and the library is
        // activated.
        RequestManager.getInstance().updateSession(response);
        EventLoggerManager.setEventReportServerUrl(response.getString(EVENT_REPORT_SERVER_URL));
        EventLoggerManager.setEventReportRequestAuthToken(response.getString(EVENT_REPORT_AUTH_TOKEN));
        LibraryService.getInstance().activate();
    }

    @Override
    public void onActionFailed(int actionId, ContentResponse response, Object userData) {
        onActionError(actionId, QPErrorFactory.getQPErrorFromCode(1003), userData);
    }

    @Override
    public void onActionError(int actionId, QPError error, Object userData) {
        if (cancelled) {
            return;
        }
        RequestState.state = RequestState.STATE_ERROR;
        SessionController.getInstance().reportError(error);
    }
}
