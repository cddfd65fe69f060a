/*
 * Wraps a native failure as a DRMAgentException whose DRMError is mapped from the native code,
 * while keeping the raw code for callers that need it.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentException;

/**
 * Thrown by the native layer; carries the native error code, mapped to a DRMError.
 */
public class NativeLayerException extends DRMAgentException {
    private final int nativeErrorCode;

    /**
     * Called from native code.
     *
     * @param message the message
     * @param nativeErrorCode the native error code (see {@link NativeErrorCode})
     */
    public NativeLayerException(final String message, final int nativeErrorCode) {
        // The mapping happens once, here, so the mapped DRMError and getNativeErrorCode always
        // describe the same failure.
        super(message, NativeErrorCode.toDrmError(nativeErrorCode));
        this.nativeErrorCode = nativeErrorCode;
    }

    public int getNativeErrorCode() {
        return nativeErrorCode;
    }
}
