/*
 * Classifies content items as containers, playable assets or an app stub.
 */
package com.ixletor.rogers.raptv.content;

public enum ContentType {
    CONTAINER_CHANNEL,
    CONTAINER_MOVIE,
    CONTAINER_SHOW,
    CONTAINER_LIVE_SHOW,
    ASSET_MOVIE,
    ASSET_EPISODE,
    ASSET_CLIP,
    ASSET_LIVE,
    APP_STUB
}
