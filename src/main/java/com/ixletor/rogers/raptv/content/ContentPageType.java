/*
 * Names the kinds of content page, such as movie, channel, live and related-content pages.
 */
package com.ixletor.rogers.raptv.content;

public enum ContentPageType {
    MOVIES,
    FEATURED,
    TV_SHOWS,
    CHANNELS,
    CHANNEL_DETAILS,
    LIVE,
    LIVE_EVENT_DETAILS,
    RELATED_CONTENT
}
