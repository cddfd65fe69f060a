package com.ixletor.rogers.raptv.channel;

import android.view.View;

/**
 * The listener to handle click event on the logo image view.
 */
final class LogoClickListener implements View.OnClickListener {

	/**
	 * The owner activity.
	 */
	final ChannelDetailsActivity activity;

	/**
	 * The constructor method.
	 * 
	 * @param activity
	 *            The owner activity.
	 */
	LogoClickListener(ChannelDetailsActivity activity) {
		// Holds the activity so a click on the logo can close it.
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The logo behaves like the home button and closes this screen.
		activity.finish();
	}

}
