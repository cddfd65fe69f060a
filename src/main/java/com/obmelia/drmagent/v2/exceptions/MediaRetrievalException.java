/*
 * Adds the HTTP status and an optional response body to MediaException. The four-argument
 * constructor delegates with a null body, and getContent turns a missing body into an empty array,
 * so callers never have to check for null.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * A media resource could not be retrieved. Carries the HTTP status (0 when no response came) and
 * the body the server sent, if any.
 */
public class MediaRetrievalException extends MediaException {
    private final int mHttpStatusCode;
    private final byte[] mContent;

    /**
     * @param url the URL requested
     * @param httpStatusCode the HTTP status, 0 when there was no response
     * @param message the message
     * @param drmError the error
     */
    public MediaRetrievalException(final URL url, final int httpStatusCode, final String message, final DRMError drmError) {
        this(url, httpStatusCode, message, drmError, null);
    }

    /**
     * @param url the URL requested
     * @param httpStatusCode the HTTP status, 0 when there was no response
     * @param message the message
     * @param drmError the error
     * @param content the body sent by the server, may be null
     */
    public MediaRetrievalException(final URL url, final int httpStatusCode, final String message, final DRMError drmError, final byte[] content) {
        super(message, url, drmError);
        mHttpStatusCode = httpStatusCode;
        // The array is kept by reference.
        mContent = content;
    }

    /**
     * @return the HTTP status, 0 when there was no response
     */
    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    /**
     * @return the body sent by the server, or an empty array
     */
    public byte[] getContent() {
        // Builds a new empty array on every call when there is no body; a body that is present is
        // returned as stored, not copied.
        return mContent == null ? new byte[0] : mContent;
    }
}
