/*
 * Unchecked wrapper that carries a reflection failure as a RaptvRuntimeException.
 */
package com.ixletor.rogers.raptv.compat;

import com.ixletor.rogers.raptv.util.RaptvRuntimeException;

public final class ReflectiveException extends RaptvRuntimeException {

    public ReflectiveException(Throwable throwable) {
        super(throwable);
    }

}
