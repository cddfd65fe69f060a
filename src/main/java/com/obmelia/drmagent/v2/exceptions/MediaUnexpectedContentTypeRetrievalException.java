/*
 * Reports a successful answer whose content type was not the one expected, keeping the received
 * type and body for the caller.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * The server answered with a content type the request does not accept.
 */
public class MediaUnexpectedContentTypeRetrievalException extends MediaRetrievalException {
    private final String mContentType;

    /**
     * @param url the URL requested
     * @param contentType the content type received
     * @param content the body received
     */
    public MediaUnexpectedContentTypeRetrievalException(final URL url, final String contentType, final byte[] content) {
        // The status is fixed at 200 because the answer itself succeeded and only its type was
        // rejected, so the error is UNEXPECTED_CONTENT_ERROR.
        super(url, 200, "Unexpected content type: " + contentType, DRMError.UNEXPECTED_CONTENT_ERROR, content);
        mContentType = contentType;
    }

    /**
     * @return the content type received
     */
    public String getContentType() {
        return mContentType;
    }
}
