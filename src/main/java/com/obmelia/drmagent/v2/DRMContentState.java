/*
 * The declaration order follows the lifecycle, from INITIALIZED to RELEASED.
 */
package com.obmelia.drmagent.v2;

/**
 * The states a {@link DRMContent} goes through, from initialization to release.
 */
public enum DRMContentState {
    INITIALIZED,
    OPEN,
    OPEN_AND_DOWNLOADING,
    DOWNLOADING,
    CLOSING,
    CLOSED,
    RELEASING,
    RELEASED
}
