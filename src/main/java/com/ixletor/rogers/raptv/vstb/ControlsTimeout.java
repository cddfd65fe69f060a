/*
 * Holds a package-visible, mutable timeout value, set to 5000 milliseconds.
 */
package com.ixletor.rogers.raptv.vstb;

public final class ControlsTimeout {

    long timeoutMillis = 5000;

}
