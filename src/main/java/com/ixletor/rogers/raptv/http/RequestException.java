/*
 * Unchecked failure type for request processing, built from a message, a cause, or both; its
 * subclasses mark status and connection failures.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.util.RaptvRuntimeException;

public class RequestException extends RaptvRuntimeException {
    public RequestException(String detailMessage) {
        super(detailMessage);
    }

    public RequestException(Throwable throwable) {
        super(throwable);
    }

    public RequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
