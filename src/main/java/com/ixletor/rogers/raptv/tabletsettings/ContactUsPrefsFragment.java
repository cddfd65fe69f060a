/*
 * Shows the Contact Us screen. On creation it reports a page view, loads the preferences from XML
 * and attaches a ChatLaunchListener, given this fragment, to the item keyed "launch_chat".
 * onAttach sets the title on the hosting PreferenceActivity's action bar.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * Simple fragment for "Contact Us" settings.
 *
 */
@Exposed
public class ContactUsPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.reportPageView(PageViewEvent.CONTACT_US);

        // load description settings from XML
        addPreferencesFromResource(R.xml.contactus_prefs);
        // The key must match the one declared in contactus_prefs; the item exists only after the
        // XML has been loaded above.
        final Preference chat_prefs = findPreference("launch_chat");
        chat_prefs.setOnPreferenceClickListener(new ChatLaunchListener(ContactUsPrefsFragment.this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final PreferenceActivity act = (PreferenceActivity) activity;
        act.getActionBar().setTitle(R.string.contact_us_list);

    }
}
