package com.ixletor.rogers.raptv.tabletsettings;

import android.preference.Preference;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;

/**
 * Listener for the never option of the video playback timeout
 */
final class NeverRefreshListener implements Preference.OnPreferenceClickListener {
	/**
	 * The fragment the click happened on
	 */
	final VideoPlaybackPreferenceFragment fragment;

	NeverRefreshListener(VideoPlaybackPreferenceFragment fragr) {
		super();
		this.fragment = fragr;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// A timeout of 0 selects the "never" option. The same value is passed to setCheckMark so
		// the tick matches what was stored.
		AppConfiguration.getInstance().setPlaybackTimeout(0);
		fragment.setCheckMark(0);
		return true;
	}
}
