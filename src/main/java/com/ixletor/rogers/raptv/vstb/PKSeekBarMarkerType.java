package com.ixletor.rogers.raptv.vstb;

/**
 * Selects how cue point markers are drawn on the seek bar.
 */
public enum PKSeekBarMarkerType {

    LINE,

    DOT,

    /**
     * Custom marker defined by an image
     */
    IMAGE
}
