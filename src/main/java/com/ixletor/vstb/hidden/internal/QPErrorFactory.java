/*
 * Turns a numeric code into a QPError whose second field is that code as decimal text, so 404
 * gives "404"; a missing message becomes "".
 */
package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.exposed.model.QPError;

/**
 * Builds {@link QPError}s from the codes that {@link QPError} lists.
 */
public final class QPErrorFactory {

    private QPErrorFactory() {
    }

    public static QPError getQPErrorFromCode(int errorCode) {
        return getQPErrorFromCode(errorCode, "");
    }

    public static QPError getQPErrorFromCode(int errorCode, String errorMessage) {
        return new QPError(errorCode, Integer.toString(errorCode), errorMessage);
    }
}
