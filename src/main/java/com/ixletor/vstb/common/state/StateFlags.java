/*
 * Holds one static boolean flag, shared process-wide and unsynchronized.
 */
package com.ixletor.vstb.common.state;

/**
 * A state flag that the cue point helper flips.
 */
public final class StateFlags {

    public static boolean toggled;

    private StateFlags() {
    }
}
