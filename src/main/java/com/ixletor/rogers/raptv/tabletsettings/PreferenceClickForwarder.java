package com.ixletor.rogers.raptv.tabletsettings;

import android.preference.Preference;
import android.view.View;

/**
 * Forwards a click on the preference's view to the preference's click listener.
 */
final class PreferenceClickForwarder implements View.OnClickListener {
	/**
	 * The preference this handler handles click events for
	 */
	final ClickablePreference preference;

	PreferenceClickForwarder(ClickablePreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(View v) {
		// The listener is fetched on every click, so a listener set later is still used. A click
		// with no listener does nothing.
		Preference.OnPreferenceClickListener preferenceListener = preference.getOnPreferenceClickListener();
		if (preferenceListener != null) {
			preferenceListener.onPreferenceClick(preference);
		}
	}
}
