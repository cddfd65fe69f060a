/*
 * Receives ad playback events from ready through ticks and buffering to completion, skip or
 * failure; most events carry the AdsInfo of the ad concerned.
 */
package com.ixletor.rogers.raptv.vstb;

/**
 * Listens to the playback of an ad, the one described by the {@link AdsInfo} passed along, or of
 * the ads within a stream (the overloads without one).
 */
interface AdsPlayerEventListener {
    void onAdPlaybackReady(AdsInfo ad);

    void onAdPlaybackStarted(AdsInfo ad);

    /**
     * Ticks carry only the position and duration, not which ad they belong to.
     */
    void onAdPlaybackTick(long currentTime, long duration);

    void onAdPlaybackBufferStart(AdsInfo ad);

    void onAdPlaybackBufferEnd(AdsInfo ad);

    void onAdPlaybackBufferStart();

    void onAdPlaybackBufferEnd();

    void onAdPlaybackCompleted(AdsInfo ad);

    void onAdPlaybackSkipped(AdsInfo ad);

    void onAdPlaybackFailed(AdsInfo ad);

    /**
     * Manifest and tracking errors pass the error text along with the ad.
     */
    void onAdPlaybackManifestError(String error, AdsInfo ad);

    void onAdPlaybackTrackingError(String error, AdsInfo ad);
}
