/*
 * Turns an HTTP header's date text into a Date by delegating to Apache HttpClient's DateUtils with
 * its default patterns.
 */
package com.ixletor.rogers.raptv.f.network;

import java.util.Date;

import org.apache.http.client.utils.DateUtils;

/**
 * Parses the dates of HTTP headers (RFC 1123, RFC 1036 and asctime forms).
 */
public final class HttpDateParser {

    private HttpDateParser() {
    }

    /**
     * @return the date, or null when the text is in none of the HTTP forms
     */
    public static Date parse(final String value) {
        return DateUtils.parseDate(value);
    }
}
