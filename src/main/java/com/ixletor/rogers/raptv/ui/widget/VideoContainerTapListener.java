package com.ixletor.rogers.raptv.ui.widget;

import android.view.View;

/**
 * <p>
 * Forwards clicks to the {@link VideoContainer}.
 * </p>
 *
 */
final class VideoContainerTapListener implements View.OnClickListener {
	/**
	 * <p>
	 * The owner of the listener.
	 * </p>
	 */
	final VideoContainer container;

	VideoContainerTapListener(VideoContainer c) {
		container = c;
	}

	@Override
	public final void onClick(View v) {
		// Same handling as VideoContainerClickListener.
		VideoContainer.requestPlayback(container);
	}
}
