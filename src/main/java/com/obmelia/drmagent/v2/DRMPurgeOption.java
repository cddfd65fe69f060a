package com.obmelia.drmagent.v2;

/**
 * What {@link DRMAgent#cleanup(DRMPurgeOption)} removes from the DRM store.
 */
public enum DRMPurgeOption {
    /**
     * Removes the rights that can no longer be used.
     */
    EXPIRED_RIGHTS
}
