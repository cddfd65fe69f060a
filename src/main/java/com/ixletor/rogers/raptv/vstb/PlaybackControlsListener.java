package com.ixletor.rogers.raptv.vstb;

import com.ixletor.vstb.exposed.model.CuePoint;

import java.util.List;

/**
 * Player control listener
 */

public interface PlaybackControlsListener {

    /**
     * Notify that playback has stopped
     */
    void onPlaybackStopped();

    /**
     * Notify that playback has started.
     */
    void onPlaybackStarted();

    /**
     * Called when playback has terminated and the player has been released
     */
    void onRelease();

    /**
     * Notify that cue points have changed
     */
    void onCuePointsChanged(List<CuePoint> cuePoints);
}
