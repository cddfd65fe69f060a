/*
 * Holds one static boolean switch, shared process-wide and unsynchronized.
 */
package com.ixletor.vstb.core;

/**
 * A switch that the location controller reads.
 */
public final class CoreConfig {

    public static boolean enabled;

    private CoreConfig() {
    }
}
