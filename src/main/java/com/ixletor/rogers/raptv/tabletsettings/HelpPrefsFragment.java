/*
 * Displays the Help screen from the help_prefs XML resource after reporting a page view, adding no
 * rows or listeners of its own. onAttach casts the host to PreferenceActivity and sets its action
 * bar title, so the fragment expects that kind of activity.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * Simple fragment for Help settings.
 *
 */
@Exposed
public class HelpPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.reportPageView(PageViewEvent.HELP_PAGE);

        // load description settings from XML
        addPreferencesFromResource(R.xml.help_prefs);

    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final PreferenceActivity act = (PreferenceActivity) activity;
        act.getActionBar().setTitle(R.string.help_list);

    }
}
