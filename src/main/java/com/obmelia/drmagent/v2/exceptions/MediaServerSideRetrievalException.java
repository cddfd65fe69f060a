/*
 * Reports a 5xx answer as a retrieval failure tagged REMOTE_SERVER_ERROR, with the status in the
 * message and the server's body kept for the caller to inspect.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * The server answered with a 5xx error; the body it sent is kept (a PlayReady server sends its
 * SOAP fault this way).
 */
public class MediaServerSideRetrievalException extends MediaRetrievalException {

    /**
     * @param url the URL requested
     * @param httpStatusCode the HTTP status
     * @param content the body sent by the server
     */
    public MediaServerSideRetrievalException(final URL url, final int httpStatusCode, final byte[] content) {
        super(url, httpStatusCode, "Server side error: " + httpStatusCode, DRMError.REMOTE_SERVER_ERROR, content);
    }
}
