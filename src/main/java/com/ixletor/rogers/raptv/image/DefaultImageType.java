package com.ixletor.rogers.raptv.image;

/**
 * Selects which placeholder image applies when a content item or a channel has none of its own.
 */
public enum DefaultImageType {
    /** Default Image for Content  (Movie, Episode, Clip)  **/
    CONTENT,
    /** Default Image for Network (TV Channel)  **/
    NETWORK_LOGO
}
