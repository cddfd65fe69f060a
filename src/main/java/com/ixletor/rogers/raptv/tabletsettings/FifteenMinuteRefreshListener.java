package com.ixletor.rogers.raptv.tabletsettings;

import android.preference.Preference;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;

/**
 * Listener for the 15 minute option of the video playback timeout
 */
final class FifteenMinuteRefreshListener implements Preference.OnPreferenceClickListener {
	/**
	 * The fragment the click happened on
	 */
	final VideoPlaybackPreferenceFragment fragment;

	FifteenMinuteRefreshListener(VideoPlaybackPreferenceFragment fragr) {
		super();
		this.fragment = fragr;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// 900000 ms is 15 minutes (15 × 60 × 1000). The fragment's check mark is updated with the
		// same value that was stored.
		AppConfiguration.getInstance().setPlaybackTimeout(900000);
		fragment.setCheckMark(900000);
		return true;
	}
}
