/*
 * Shows the user's email, postal code and birth year. onCreate loads three rows from XML and
 * rebuilds the screen with just those rows in a fixed order. It then calls requestUserProfile from
 * UserProfilePreferenceFragment. populate receives the profile response and writes its values into
 * the row titles.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * Simple fragment for My Personal Info settings.
 *
 */
@Exposed
public class MyPersonalInfoPreferenceFragment extends UserProfilePreferenceFragment {
    private Preference mEmailPreference;
    private Preference mDobPreference;
    private Preference mPostalCodePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventReporter.reportPageView(PageViewEvent.PERSONAL_INFO);
        addPreferencesFromResource(R.xml.personalinfo_preference);
        // The rows are looked up before removeAll so the references survive; removeAll also drops
        // anything else the XML declared, and re-adding sets the order email, postal code, date of
        // birth.
        mEmailPreference = getPreferenceScreen().findPreference("email");
        mPostalCodePreference = getPreferenceScreen().findPreference("postalcode");
        mDobPreference = getPreferenceScreen().findPreference("dob");
        this.getPreferenceScreen().removeAll();

        this.getPreferenceScreen().addPreference(mEmailPreference);
        this.getPreferenceScreen().addPreference(mPostalCodePreference);
        this.getPreferenceScreen().addPreference(mDobPreference);

        requestUserProfile();
    }

    @Override
    protected void populate(UserProfileResponse response) {
        // Values replace the titles from the XML; the birth year becomes the title of the row
        // keyed "dob".
        mEmailPreference.setTitle(response.getEmail());
        mPostalCodePreference.setTitle(response.getPostalCode());
        mDobPreference.setTitle(response.getBirthYear());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final PreferenceActivity act = (PreferenceActivity) activity;
        act.getActionBar().setTitle(R.string.personal_info_txt);

    }
}
