/*
 * Builds the About Application screen in code. On creation it reports a page view, loads a base
 * preference layout from XML, then appends four read-only rows: a logo row, the version string,
 * the build time and the device identifier. The version row's title is the version name followed
 * by the version code in parentheses. In debug mode the name of the default configuration is
 * appended to it. onAttach sets the action bar title of the hosting activity, which it casts to
 * PreferenceActivity.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.obfuscation.Exposed;
import com.ixletor.rogers.raptv.util.BuildUtils;
import com.ixletor.vstb.hidden.utils.ExposedPhoneUtil;

/**
 * Simple fragment for About Application settings.
 *
 */
@SuppressLint("NewApi")
@Exposed
public class AboutAppPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.reportPageView(PageViewEvent.ABOUT_APPLICATION_PAGE);

        // Example: version name 2.1 and code 45 give "2.1 (45) "; the trailing space separates the
        // optional suffix, so debug mode gives "2.1 (45) Env: " followed by the configuration
        // name.
        String summary = AppContext.getVersionName() + " (" + AppContext.getVersionCode() + ") ";
        if(AppConfiguration.getInstance().getDefaultConfiguration().isDebugMode())
        summary += "Env: " + AppConfiguration.getInstance().getDefaultConfiguration().name();

        // load description settings from XML
        addPreferencesFromResource(R.xml.application_prefs);
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // This row has no title or summary and is drawn only by the qp_logo layout; it is added
        // first so it sits above the text rows.
        final Preference DummyPref = new Preference(getActivity());
        DummyPref.setLayoutResource(R.layout.qp_logo);
        final Preference jabber_version = new Preference(getActivity());
        jabber_version.setTitle(summary);
        jabber_version.setSummary(R.string.app_version_text);
        final Preference buildDate = new Preference(getActivity());
        buildDate.setTitle(BuildUtils.formatTime(BuildUtils.getBuildTime(getActivity())));
        buildDate.setSummary(R.string.last_updated_text);
        final Preference deviceId = new Preference(getActivity());
        deviceId.setTitle(ExposedPhoneUtil.getDeviceID(AppContext.getContext()));
        deviceId.setSummary(R.string.label_device_id);

        // Rows are appended after the XML content and in this order, so they appear below whatever
        // application_prefs defines.
        preferenceScreen.addPreference(DummyPref);
        preferenceScreen.addPreference(jabber_version);
        preferenceScreen.addPreference(buildDate);
        preferenceScreen.addPreference(deviceId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final PreferenceActivity act = (PreferenceActivity) activity;
        act.getActionBar().setTitle(R.string.label_appl);
    }
}
