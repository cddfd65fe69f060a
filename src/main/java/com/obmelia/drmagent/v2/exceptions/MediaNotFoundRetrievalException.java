/*
 * Fixes the status at 404 and the error at IO_HTTP_ERROR_NOT_FOUND. The message is the URL after
 * "Media not found: ", and no body is kept.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * The server answered 404 Not Found.
 */
public class MediaNotFoundRetrievalException extends MediaRetrievalException {

    /**
     * @param url the URL requested
     */
    public MediaNotFoundRetrievalException(final URL url) {
        super(url, 404, "Media not found: " + url, DRMError.IO_HTTP_ERROR_NOT_FOUND);
    }
}
