package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;

import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;
import com.ixletor.vstb.exposed.player.v2.IPlayerManagerListener;

import java.util.List;

/**
 * Player listener for ads.
 */

final class AdsPlayerListener implements IPlayerManagerListener {
    final PKAdsPlayerFragment fragment;

    // *********************************************** Listener Implementations ***************************************************

    private AdsPlayerListener(PKAdsPlayerFragment adsPlayerFragment) {
        this.fragment = adsPlayerFragment;
    }

    /**
     * The byte argument is not used; it only passes to the private constructor.
     */
    AdsPlayerListener(PKAdsPlayerFragment adsPlayerFragment, byte flag) {
        this(adsPlayerFragment);
    }

    @Override
    public final void onPlayerPrepared() {
        // Flag that the player has been prepared:
        fragment.playing = true;

        // If the activity is valid, then start playback:
        Activity activity = fragment.getActivity();
        // Unlike the main player, which calls start(-1), ads start with start(0).
        if (activity != null && !activity.isFinishing()) {
            // Play the content:
            fragment.playerManager.start(0);

        } else {
            // Otherwise, stop playback:
            fragment.stopPlayback();
        }
    }

    @Override
    public final void onPlayerReleased() {
        // Flag that the player has been released:
        fragment.playing = false;

        // Finish the activity:
        fragment.finish();
    }

    @Override
    public final void onBufferingStarted() {
        // Show the play/buffering spinner:
        if (fragment.controlsView != null) {
            fragment.controlsView.setBuffering(true);
        }
    }

    @Override
    public final void onBufferingProgress(int bufferingProgress) {
    }

    @Override
    public final void onBufferingStopped() {
        // Stop the play/buffering spinner:
        if (fragment.controlsView != null) {
            fragment.controlsView.setBuffering(false);
        }
    }

    @Override
    public final void onPlaybackStarted() {
        // Stop the play/buffering spinner:
        if (fragment.controlsView != null) {
            fragment.controlsView.setBuffering(false);
        }

        // Record the start tracking events:
        PKAdsPlayerFragment.trackEvent(fragment, "impression");
        // These three events are sent each time this callback runs.
        PKAdsPlayerFragment.trackEvent(fragment, "creativeView");
        PKAdsPlayerFragment.trackEvent(fragment, "start");
    }

    @Override
    public final void onPlaybackPaused() {
    }

    @Override
    public final void onPlaybackResumed() {
    }

    @Override
    public final void onPlaybackStopped(boolean completed) {
        // Notify the controls:
        if (fragment.controlsView != null && completed) {
            // If we completed, then update the progress:
            PKAdsPlayerFragment.releaseAdRequests(fragment);
            // state holds the last duration reported, so the bar is filled to the end.
            fragment.controlsView.setPlayedTime(fragment.state);
        }

        // Ensure that the ads have been completed:
        if (completed) {
            // The release that follows finishes the fragment as completed, so the main video plays
            fragment.completed = true;
            // All four are sent on completion, even if progress ticks already sent some of them.
            PKAdsPlayerFragment.trackEvent(fragment, "firstQuartile");
            PKAdsPlayerFragment.trackEvent(fragment, "midpoint");
            PKAdsPlayerFragment.trackEvent(fragment, "thirdQuartile");
            PKAdsPlayerFragment.trackEvent(fragment, "complete");
        }
    }

    @Override
    public final void onPlaybackSeeked() {
    }

    @Override
    public final void onPlaybackProgress(int playedTime, int duration) {
        // Store the duration:
        fragment.state = duration;

        // Update the controls with the playback progress:
        if (fragment.controlsView != null) {
            fragment.controlsView.setPlayedTime(playedTime);
            fragment.controlsView.setDuration(duration);
        }

        // Measure the percentage and record the quartile tracking event:
        int measurement = (int) ((playedTime * 100f) / duration);
        // For example, 30 of 120 gives 25, which sends firstQuartile. An event is sent on every
        // tick in its range, not once. A zero duration gives infinity, which maps to
        // thirdQuartile, or NaN for 0/0, which casts to 0 and sends nothing.
        if (measurement >= 25 && measurement < 50) {
            PKAdsPlayerFragment.trackEvent(fragment, "firstQuartile");
        } else if (measurement >= 50 && measurement < 75) {
            PKAdsPlayerFragment.trackEvent(fragment, "midpoint");
        } else if (measurement >= 75) {
            PKAdsPlayerFragment.trackEvent(fragment, "thirdQuartile");
        }
    }

    @Override
    public final void onPlayerManagerError(QPError error) {
        // Cancel any ongoing ads requests:
        PKAdsPlayerFragment.releaseAdRequests(fragment);

        // Finish the activity:
        fragment.finish();
    }

    @Override
    public final void onContentInfoUpdated(StreamingInfo streamingInfo) {
    }

    @Override
    public final void onScalingModeChanged(int scalingMode) {
    }

    @Override
    public final void onClosedCaptionsChanged(boolean enabled, int channel) {
    }

    @Override
    public final void onCuePointHit(List<CuePoint> list) {
    }
}
