package com.ixletor.rogers.raptv.compat;

import com.ixletor.rogers.raptv.util.AppRuntimeException;

public final class ReflectiveException extends AppRuntimeException {

    public ReflectiveException(Throwable throwable) {
        super(throwable);
    }

}
