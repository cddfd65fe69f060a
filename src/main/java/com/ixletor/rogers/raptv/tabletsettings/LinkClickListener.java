/*
 * Handles a more-apps row click: it asks RCLinkManager at click time whether the link's app is
 * installed, then launches the app or its store page.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.preference.Preference;

import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

/**
 * Opens the linked app when it is installed, or its store page otherwise.
 */
final class LinkClickListener implements Preference.OnPreferenceClickListener {
	final MoreAppPreferenceActivity activity;
	final RCLink link;

	LinkClickListener(MoreAppPreferenceActivity activity, RCLink link) {
		this.activity = activity;
		this.link = link;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// Checked again here, so the action can differ from the row's Open or Install label, which
		// was set when the row was built.
		if (RCLinkManager.isLinkInstalled(activity, link)) {
			RCLinkManager.launchLink(activity, link, null);
		} else {
			RCLinkManager.launchAppStore(activity, link);
		}
		return true;
	}
}
