/*
 * Hosts the application settings in a PreferenceActivity whose headers come from an XML resource.
 * Its action bar shows the logo, a title and an up arrow that acts as back.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.common.ActivityHelper;

import java.util.List;

/**
 * 
 * The settings screen, shown with multi-pane layout. At the left will be a list of settings; at
 * the right of the tablet will be the settings details view.
 */
public class TabletAppSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setOrientation(this, 2);
        getActionBar().setTitle(getString(R.string.label_appl));
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The headers from application_pref_headers fill the header list, and each header names
        // the fragment shown when it is chosen.
        loadHeadersFromResource(R.xml.application_pref_headers, target);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar flags and the logo_normal icon are applied again on every resume, not
        // only once in onCreate.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.logo_normal);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        // The up button just goes back one step, like the system back key, instead of navigating
        // to a declared parent activity.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return true;
    }

}
