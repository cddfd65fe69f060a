package com.ixletor.rogers.raptv.channel;

import android.view.View;

/**
 * The listener to handle click event on the home logo.
 */
final class HomeClickListener implements View.OnClickListener {

	/**
	 * The owner activity.
	 */
	final ChannelDetailsActivity activity;

	/**
	 * The constructor function.
	 * 
	 * @param activity
	 *            The owner activity.
	 */
	HomeClickListener(ChannelDetailsActivity activity) {
		// Holds the activity so a click can close it.
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Closing this screen returns to the previous one.
		activity.finish();
	}
}
