package com.ixletor.vstb.device;

import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.exposed.model.QPError;

/**
 * Receives the outcome of a request to the server, as {@link ActionDispatcher} hands it on.
 */
public interface ActionHandler {

    /**
     * The server answered with success.
     */
    void onActionSucceeded(int actionId, ContentResponse response, Object userData);

    /**
     * The server answered, but not with success.
     */
    void onActionFailed(int actionId, ContentResponse response, Object userData);

    /**
     * No usable answer came (time-out, refusal, unavailable server...).
     */
    void onActionError(int actionId, QPError error, Object userData);
}
