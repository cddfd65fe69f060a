package com.ixletor.vstb.exposed.model;

/**
 * Interface for cancellable requests
 */
public interface Cancellable {
    /**
     * Request to cancel
     *
     */
    void cancel();
}
