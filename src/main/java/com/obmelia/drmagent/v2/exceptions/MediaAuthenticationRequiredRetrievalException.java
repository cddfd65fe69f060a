/*
 * Fixes the status at 401 and the error at IO_HTTP_ERROR_AUTHENTICATION_REQUIRED, so callers pass
 * only the URL. No body is kept, so getContent returns an empty array.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * The server answered 401 Unauthorized.
 */
public class MediaAuthenticationRequiredRetrievalException extends MediaRetrievalException {

    /**
     * @param url the URL requested
     */
    public MediaAuthenticationRequiredRetrievalException(final URL url) {
        super(url, 401, "Authentication required: " + url, DRMError.IO_HTTP_ERROR_AUTHENTICATION_REQUIRED);
    }
}
