/*
 * Starts the system locale settings screen, whose action string is that of
 * Settings.ACTION_LOCALE_SETTINGS, from the language fragment's activity.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the device's language settings; the app has no language setting of its own.
 */
final class DeviceSettingsClickListener implements Preference.OnPreferenceClickListener {
	/**
	 * The fragment whose preference was clicked
	 */
	final LangPrefsFragment fragment;

	DeviceSettingsClickListener(LangPrefsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		fragment.getActivity().startActivity(new Intent("android.settings.LOCALE_SETTINGS"));
		// Returning true marks the click as handled.
		return true;
	}
}
