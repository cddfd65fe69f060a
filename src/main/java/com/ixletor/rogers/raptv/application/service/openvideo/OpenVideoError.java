/*
 * Captures the error code of a failed result at construction into a final field, so later calls
 * read that captured value.
 */
package com.ixletor.rogers.raptv.application.service.openvideo;

/**
 * The error of a failed OpenVideo request, by its code.
 */
public final class OpenVideoError {

    private final String code;

    public OpenVideoError(final OpenVideoResult<?> result) {
        this.code = result.getErrorCode();
    }

    /**
     * @return the server's error code, or null when the request failed without one
     */
    public final String getCode() {
        return code;
    }
}
