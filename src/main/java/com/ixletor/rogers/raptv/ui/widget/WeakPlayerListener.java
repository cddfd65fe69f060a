package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.vstb.PlaybackControlsListener;
import com.ixletor.vstb.exposed.model.CuePoint;

import java.util.List;

/**
 * <p>
 * Forwards player events to a {@link VideoContainer}.
 * </p>
 *
 */
final class WeakPlayerListener implements PlaybackControlsListener {
    /**
     * <p>
     * The {@link VideoContainer} to forward to, or {@code null}.
     * </p>
     */
    private VideoContainer container;

    @Override
    public final void onRelease() {
        // Each event reads the field once, so clearContainer makes later events no-ops without any
        // null dereference.
        VideoContainer container = this.container;
        if (container != null) {
            container.resetPlayers();
        }
    }

    @Override
    public final void onPlaybackStarted() {
        VideoContainer container = this.container;
        if (container != null) {
            // Playback start switches to full screen and playback stop switches back.
            container.setFullScreenMode(true);
        }
    }

    @Override
    public final void onPlaybackStopped() {
        VideoContainer container = this.container;
        if (container != null) {
            container.setFullScreenMode(false);
        }
    }

    /**
     * <p>
     * Begin listening to a video container.
     * </p>
     *
     * @param c
     *            - The video container
     */
    public final void setContainer(VideoContainer c) {
        container = c;
    }

    /**
     * <p>
     * Stop listening to a video container.
     * </p>
     */
    public final void clearContainer() {
        container = null;
    }

	@Override
	public void onCuePointsChanged(List<CuePoint> cuePoints) {
		VideoContainer container = this.container;
		if (container != null) {
			// Cue point lists are passed through unchanged, null included.
			VideoContainer.startCuePoints(container, cuePoints);
		}
	}
}
