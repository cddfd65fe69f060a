/*
 * Base for media errors. It adds the URL of the failing resource to the message and DRMError,
 * which are passed on to DRMAgentException.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * An error with a media resource (descriptor, segment, license) at a given URL.
 */
public class MediaException extends DRMAgentException {
    private final URL mURL;

    /**
     * @param message the message
     * @param url the URL of the media resource
     * @param drmError the error
     */
    public MediaException(final String message, final URL url, final DRMError drmError) {
        super(message, drmError);
        // Stored as given, and null is accepted.
        mURL = url;
    }

    /**
     * @return the URL of the media resource
     */
    public URL getURL() {
        return mURL;
    }
}
