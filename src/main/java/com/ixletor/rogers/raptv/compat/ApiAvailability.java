/*
 * Reports whether the running SDK level is at least a minimum that the constructor always fixes at
 * 9, whatever class name is passed in.
 */
package com.ixletor.rogers.raptv.compat;

import android.os.Build;

public final class ApiAvailability {

    private Class<?> targetClass;
    private int minSdk;
    private String className;

    public ApiAvailability(String className) {
        this.targetClass = null;
        this.minSdk = 9;
        this.className = className;
    }

    public final boolean isAvailable() {
        return (minSdk <= Build.VERSION.SDK_INT);
    }
}
