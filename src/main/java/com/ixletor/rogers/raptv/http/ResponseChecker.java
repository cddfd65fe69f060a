/*
 * Treats any status of 300 or more, redirects included, as an error.
 */
package com.ixletor.rogers.raptv.http;

import org.apache.http.HttpResponse;

public class ResponseChecker {

    public boolean isError(final HttpResponse response) {
        return response.getStatusLine().getStatusCode() >= 300;
    }
}
