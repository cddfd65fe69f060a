package com.ixletor.rogers.raptv.tabletsettings;

import android.preference.Preference;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;

/**
 * Listener for the 30 minute option of the video playback timeout
 */
final class ThirtyMinuteRefreshListener implements Preference.OnPreferenceClickListener {
	/**
	 * The fragment the click happened on
	 */
	final VideoPlaybackPreferenceFragment fragment;

	ThirtyMinuteRefreshListener(VideoPlaybackPreferenceFragment fragr) {
		super();
		this.fragment = fragr;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// 1800000 ms is 30 minutes (30 × 60 × 1000). The check mark gets the same value so the
		// list agrees with the configuration.
		AppConfiguration.getInstance().setPlaybackTimeout(1800000);
		fragment.setCheckMark(1800000);
		return true;
	}
}
