/*
 * Turns a percent-encoded key back into text as UTF-8. When it cannot be decoded, it returns the
 * input unchanged instead of throwing.
 */
package com.ixletor.vstb.core.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes the URL-encoded key of a response (the request's URL).
 */
public final class KeyDecoder {

    private KeyDecoder() {
    }

    public static String decode(String encodedKey) {
        try {
            return URLDecoder.decode(encodedKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return encodedKey;
        } catch (IllegalArgumentException e) {
            return encodedKey;
        }
    }
}
