/*
 * Shows the My Rentals screen with a single "rentals_info" row. After reporting a page view it
 * loads the XML, keeps that row, clears the screen and adds the row back alone. It extends the
 * progress-capable base fragment but never shows progress itself. onAttach sets the action bar
 * title.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * Simple fragment for My Rentals PreferenceFragment.
 *
 */
@Exposed
public class MyRentalsPreferenceFragment extends CommonPreferenceFragment {
    private Preference mRentalsInfoPreference;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.reportPageView(PageViewEvent.MY_RENTALS);
        // load description settings from XML
        addPreferencesFromResource(R.xml.myrentals_preferences);

        // Removing everything and then re-adding the saved row drops any other items the XML
        // declares.
        mRentalsInfoPreference = getPreferenceScreen().findPreference("rentals_info");
        this.getPreferenceScreen().removeAll();

        this.getPreferenceScreen().addPreference(mRentalsInfoPreference);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final PreferenceActivity act = (PreferenceActivity) activity;
        act.getActionBar().setTitle(R.string.my_rentals_title);

    }
}
