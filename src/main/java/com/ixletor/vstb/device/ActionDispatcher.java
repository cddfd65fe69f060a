/*
 * Relays an action's outcome to the single callback chosen at construction: an ActionHandler that
 * gets the ContentResponse or a QPError, or a SharedOpenVideoActionListener that gets the
 * response's JSON. Success and failure carry a response. The forbidden, not-found, timed-out and
 * unavailable cases carry none: each gives the handler one fixed QPError code, and the listener
 * gets onActionNoResponse for all four. RequestManager.flag decides whether the response is
 * released after a handler has seen it.
 */
package com.ixletor.vstb.device;

import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.hidden.internal.SharedOpenVideoActionListener;

public class ActionDispatcher {
    /**
     * Each constructor sets only one of these two fields, so at most one callback is active; if
     * null is passed, neither is, and the notify methods only release responses.
     */
    private ActionHandler handler = null;
    private SharedOpenVideoActionListener listener = null;

    public ActionDispatcher(ActionHandler handler) {
        this.handler = handler;
    }

    public ActionDispatcher(SharedOpenVideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only a response whose id is 11 maps to an error (code 2007); any other id gives null, so
     * notifyFailed falls back to onActionFailed.
     */
    private static QPError errorFor(ContentResponse response) {
        return response.getId() == 11 ? QPErrorFactory.getQPErrorFromCode(2007) : null;
    }

    void notifyFailed(int actionId, ContentResponse response, Object userData) {
        int flag = RequestManager.flag;
        if (this.listener != null) {
            this.listener.onActionFailed(actionId, response.getJson(), userData);
        }
        // With a handler, a response with id 11 goes to onActionError, and also reaches
        // onActionFailed only when RequestManager.flag is nonzero; any other id goes straight to
        // onActionFailed.
        if (this.handler != null) {
            QPError error = ActionDispatcher.errorFor(response);
            if (error != null) {
                this.handler.onActionError(actionId, error, userData);
                if (flag != 0) {
                    this.handler.onActionFailed(actionId, response, userData);
                }
            } else {
                this.handler.onActionFailed(actionId, response, userData);
            }
            // When the flag is zero the method returns before release, so the response is not
            // released here once a handler has seen it; a listener-only or callback-less instance
            // always releases it.
            if (flag == 0) {
                return;
            }
        }
        response.release();
    }

    void notifyForbidden(int actionId, Object userData) {
        if (this.listener != null) {
            this.listener.onActionNoResponse(actionId, userData);
        }
        if (this.handler != null) {
            QPError error = QPErrorFactory.getQPErrorFromCode(2051);
            this.handler.onActionError(actionId, error, userData);
        }
    }

    void notifyNotFound(int actionId, Object userData) {
        if (this.listener != null) {
            this.listener.onActionNoResponse(actionId, userData);
        }
        if (this.handler != null) {
            QPError error = QPErrorFactory.getQPErrorFromCode(2008);
            this.handler.onActionError(actionId, error, userData);
        }
    }

    void notifySucceeded(int actionId, ContentResponse response, Object userData) {
        if (this.listener != null) {
            this.listener.onActionSucceeded(actionId, response.getJson(), userData);
        }
        if (this.handler != null) {
            this.handler.onActionSucceeded(actionId, response, userData);
            // Same release rule as notifyFailed: a zero flag with a handler present skips the
            // release.
            if (RequestManager.flag == 0) {
                return;
            }
        }
        response.release();
    }

    void notifyTimedOut(int actionId, Object userData) {
        if (this.listener != null) {
            this.listener.onActionNoResponse(actionId, userData);
        }
        if (this.handler != null) {
            QPError error = QPErrorFactory.getQPErrorFromCode(2002);
            this.handler.onActionError(actionId, error, userData);
        }
    }

    void notifyUnavailable(int actionId, Object userData) {
        if (this.listener != null) {
            this.listener.onActionNoResponse(actionId, userData);
        }
        if (this.handler != null) {
            QPError error = QPErrorFactory.getQPErrorFromCode(2050);
            this.handler.onActionError(actionId, error, userData);
        }
    }
}
