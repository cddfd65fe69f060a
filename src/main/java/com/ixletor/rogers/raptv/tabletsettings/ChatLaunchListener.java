/*
 * When a contact-us preference is clicked, opens the session's live chat URL with an ACTION_VIEW
 * intent from the fragment's activity.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.ixletor.rogers.raptv.application.login.SignInManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens the contact-us (live chat) page in the browser.
 */
final class ChatLaunchListener implements Preference.OnPreferenceClickListener {
	/**
	 * The fragment whose preference was clicked
	 */
	final ContactUsPrefsFragment fragment;

	ChatLaunchListener(ContactUsPrefsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// With no contact URL the click does nothing.
		String uri = SignInManager.getSession().getLiveChatUrl();
		// StringUtils.isEmpty treats both null and "" as no URL.
		if (!StringUtils.isEmpty(uri)) {
			try {
				fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			} catch (ActivityNotFoundException e) {
				// No app can view the link.
			}
		}
		// True marks the click as handled whether or not a page opened.
		return true;
	}
}
