package com.ixletor.rogers.raptv.tabletsettings;

import android.preference.Preference;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;

/**
 * Listener for the one hour option of the video playback timeout
 */
final class OneHourRefreshListener implements Preference.OnPreferenceClickListener {
	/**
	 * The fragment the click happened on
	 */
	final VideoPlaybackPreferenceFragment fragment;

	OneHourRefreshListener(VideoPlaybackPreferenceFragment fragr) {
		super();
		this.fragment = fragr;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// 3600000 ms is one hour (60 × 60 × 1000). The same value goes to setCheckMark so the
		// selected row matches the stored timeout.
		AppConfiguration.getInstance().setPlaybackTimeout(3600000);
		fragment.setCheckMark(3600000);
		return true;
	}
}
