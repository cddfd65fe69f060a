/*
 * Always carries MEDIA_DESCRIPTOR_PARSE_ERROR. It extends MediaException directly, so it has no
 * HTTP status or body.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * A media descriptor (manifest or playlist) could not be parsed.
 */
public class MediaDescriptorParseException extends MediaException {

    /**
     * @param message what is wrong
     * @param url the descriptor's URL
     */
    public MediaDescriptorParseException(final String message, final URL url) {
        super(message, url, DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
    }
}
