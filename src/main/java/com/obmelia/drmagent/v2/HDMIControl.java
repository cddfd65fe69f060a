package com.obmelia.drmagent.v2;

/**
 * Whether protected content may be played while an HDMI display is connected.
 */
public enum HDMIControl {
    /**
     * Playback goes on whether or not HDMI is connected.
     */
    ALLOW,

    /**
     * Playback is stopped while HDMI is connected.
     */
    BLOCK
}
