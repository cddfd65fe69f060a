package com.obmelia.drmagent.v2;

/**
 * The DRM schemes the agent handles. The ordinal is passed to the native layer.
 */
public enum DRMScheme {
    /**
     * Microsoft PlayReady.
     */
    PLAYREADY,

    /**
     * Content that is not protected.
     */
    CLEARTEXT,

    /**
     * Windows Media DRM.
     */
    WMDRM
}
