/*
 * Makes one random UUID on first request and returns the same string for the rest of the process.
 */
package com.ixletor.vstb.impl.location;

import java.util.UUID;

/**
 * The identifier that the event logger puts on the events of this run of the library.
 */
public final class QpIdProvider {

    private static String sQpId;

    private QpIdProvider() {
    }

    /**
     * Synchronized so two first calls at once cannot make two different ids.
     */
    public static synchronized String getQpId() {
        if (sQpId == null) {
            sQpId = UUID.randomUUID().toString();
        }
        return sQpId;
    }
}
