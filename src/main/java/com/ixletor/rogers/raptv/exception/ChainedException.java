/*
 * Unchecked exception pairing a message with a cause; the parent cuts messages to 2000 characters.
 */
package com.ixletor.rogers.raptv.exception;

import com.ixletor.rogers.raptv.util.RaptvRuntimeException;

public final class ChainedException extends RaptvRuntimeException {
    public ChainedException(String message, Throwable cause) {
        super(message, cause);
    }
}
