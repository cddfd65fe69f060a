package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.vstb.ControlsVisibilityListener;

/**
 * <p>
 * Forwards visibility changes to a {@link VideoContainer}.
 * </p>
 *
 */
final class WeakFullScreenListener implements ControlsVisibilityListener {
	/**
	 * <p>
	 * The {@link VideoContainer} to forward to, or {@code null}.
	 * </p>
	 */
	private VideoContainer container;

	@Override
	public final void onVisibilityChanged(boolean visible) {
		// Copied to a local so a clearContainer on another thread cannot null it between the check
		// and the call.
		VideoContainer container = this.container;
		if (container != null) {
			// A visibility change is passed on as ad completion with the same flag.
			container.onAdCompleted(visible);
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
