/*
 * Unchecked exception the analytics classes throw for bad constructor arguments and for wrapped
 * JSON or encoding failures.
 */
package com.obmelia.drmagent.v2.internal.analytics;

final class AnalyticsException extends RuntimeException {

    private AnalyticsException() {
        // Prevent instantiation without parameters
    }

    public AnalyticsException(String message) {
        super(message);
    }

}
