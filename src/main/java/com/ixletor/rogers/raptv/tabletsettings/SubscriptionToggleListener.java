/*
 * Turns a click on the subscription checkbox into the fragment's subscribe or unsubscribe request,
 * chosen by the box's state after the click.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * The subscription checkbox: checking it subscribes, clearing it unsubscribes.
 */
final class SubscriptionToggleListener implements Preference.OnPreferenceClickListener {
	/**
	 * The fragment that owns the checkbox
	 */
	final MySubscriptionsPreferenceFragment fragment;

	SubscriptionToggleListener(MySubscriptionsPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// The checkbox has already toggled when this runs, so its state is the one asked for.
		if (((CheckBoxPreference) preference).isChecked()) {
			fragment.requestSubscribe();
		} else {
			fragment.requestUnSubscribe();
		}
		// True marks the click as handled; for subscribe replies, the error and success runnables
		// set the box again later.
		return true;
	}
}
