package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.model.PlaybackInfo;

/**
 * <p>
 * Forwards playback events to a {@link VideoContainer}.
 * </p>
 *
 */
final class WeakPlaybackListener implements PlaybackListener {
	/**
	 * <p>
	 * The {@link VideoContainer} to forward to, or {@code null}.
	 * </p>
	 */
	private VideoContainer container;

	@Override
	public final void onPlaybackError(PlaybackInfo playerInfo) {
		// The field is read once into a local so a concurrent clear cannot cause a null
		// dereference.
		VideoContainer container = this.container;
		if (container != null) {
			// A playback error is forwarded as an entitlement update.
			container.onEntitlementUpdated(playerInfo);
		}
	}

	@Override
	public final void onEntitlementReceived(EntitlementResponse paSettings) {
		VideoContainer container = this.container;
		if (container != null) {
			VideoContainer.updateEntitlement(container, paSettings);
		}
	}

	@Override
	public final void onPlaybackEnded() {
		VideoContainer container = this.container;
		if (container != null) {
			// The end of playback stops the container.
			container.stop();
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
}
