/*
 * Shows the Language screen from lang_prefs XML after reporting a page view. It wires the item
 * keyed "open_device_settings" to a DeviceSettingsClickListener given this fragment. onAttach sets
 * the title on the hosting PreferenceActivity's action bar.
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
 * Simple fragment for Language settings.
 *
 */
@Exposed
public class LangPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.reportPageView(PageViewEvent.LANGUAGE_SETTINGS);

        // load description settings from XML
        addPreferencesFromResource(R.xml.lang_prefs);
        // findPreference can find the item only once addPreferencesFromResource has added it, so
        // this lookup must stay after that call.
        final Preference device_prefs = findPreference("open_device_settings");
        device_prefs.setOnPreferenceClickListener(new DeviceSettingsClickListener(this));

    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final PreferenceActivity act = (PreferenceActivity) activity;
        act.getActionBar().setTitle(R.string.language);

    }
}
