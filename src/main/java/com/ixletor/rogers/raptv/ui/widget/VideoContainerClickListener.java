package com.ixletor.rogers.raptv.ui.widget;

import android.view.View;

/**
 * <p>
 * Forwards clicks to the {@link VideoContainer}.
 * </p>
 *
 */
final class VideoContainerClickListener implements View.OnClickListener {
	/**
	 * <p>
	 * The owner of the listener.
	 * </p>
	 */
	final VideoContainer container;

	VideoContainerClickListener(VideoContainer c) {
		container = c;
	}

	@Override
	public final void onClick(View v) {
		// Same handling as VideoContainerTapListener; both lead to requestPlayback.
		VideoContainer.requestPlayback(container);
	}
}
