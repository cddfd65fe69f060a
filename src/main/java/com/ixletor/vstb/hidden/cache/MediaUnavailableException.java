package com.ixletor.vstb.hidden.cache;

/**
 * Thrown when the storage that holds the cache cannot be used.
 */
public class MediaUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public MediaUnavailableException(String message) {
        super(message);
    }
}
