/*
 * Lets the user pick one playback timeout (never, 15, 30 or 60 minutes) from four checkbox
 * preferences that act as a single choice. On creation it reads the stored timeout from
 * AppConfiguration and checks the matching box through setCheckMark. Each box gets its own click
 * listener. Every branch of setCheckMark leaves exactly one box checked.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * Video Playback Preference screen.
 * 
 * 
 */
@Exposed
public class VideoPlaybackPreferenceFragment extends PreferenceFragment {

    /**
     * Constant variable to see if the preference is on 15 minutes.
     */
    private static final int TIMEOUT_15 = 900000;

    /**
     * Constant variable to see if the preference is on 30 minutes.
     */
    private static final int TIMEOUT_30 = 1800000;

    /**
     * Constant variable to see if the preference is on 60 minutes.
     */
    private static final int TIMEOUT_60 = 3600000;

    /**
     * Constant variable to see if the preference is never.
     */
    private static final int TIMEOUT_NONE = 0;
    
    /**
     * These four checkboxes together form one choice, and setCheckMark keeps them consistent with
     * each other.
     */
    private CheckBoxPreference mNeverTimeoutPref;
    private CheckBoxPreference mTimeout15MinPref;
    private CheckBoxPreference mTimeout30MinPref;
    private CheckBoxPreference mTimeout60MinPref;

    /**
     * {@inheritDoc}
     * 
     * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReporter.reportPageView(PageViewEvent.VIDEO_PLAYBACK_OPTIONS);
        // The resource must be inflated before findPreference. The keys never_timeout,
        // timeout_15min, timeout_30min and timeout_60min must exist in vid_playback_prefs as
        // CheckBoxPreference entries, or the casts fail.
        addPreferencesFromResource(R.xml.vid_playback_prefs);
        mNeverTimeoutPref = (CheckBoxPreference)findPreference("never_timeout");
        mTimeout15MinPref = (CheckBoxPreference)findPreference("timeout_15min");
        mTimeout30MinPref = (CheckBoxPreference)findPreference("timeout_30min");
        mTimeout60MinPref = (CheckBoxPreference)findPreference("timeout_60min");
        // setChecked does not fire click listeners, so setting the initial marks after attaching
        // the listeners triggers nothing.
        setupPrefListeners();

        // Set the checkmark based on the stored setting
        AppConfiguration configuration = AppConfiguration.getInstance();
        // Timeout values are in milliseconds; for example, 15 × 60 × 1000 gives 900000, which is
        // TIMEOUT_15.
        int timeout = configuration.getPlaybackTimeout();
        setCheckMark(timeout);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((PreferenceActivity) activity).getActionBar()
            .setTitle(R.string.vidsettings);
    }

    /**
     * Add or remove the checkmark of each Preferences.
     * 
     * @param timeout time out for playback
     */
    final void setCheckMark(int timeout) {
        // For example, a stored 1800000 matches TIMEOUT_30 and falls through. A stored 120000
        // matches no case, so default writes 1800000 back to AppConfiguration and checks the 30
        // minute box.
        switch (timeout) {
        case TIMEOUT_NONE:
            mNeverTimeoutPref.setChecked(true);
            mTimeout15MinPref.setChecked(false);
            mTimeout30MinPref.setChecked(false);
            mTimeout60MinPref.setChecked(false);
            break;
        case TIMEOUT_15:
            mNeverTimeoutPref.setChecked(false);
            mTimeout15MinPref.setChecked(true);
            mTimeout30MinPref.setChecked(false);
            mTimeout60MinPref.setChecked(false);
            break;
        case TIMEOUT_30:
            mNeverTimeoutPref.setChecked(false);
            mTimeout15MinPref.setChecked(false);
            mTimeout30MinPref.setChecked(true);
            mTimeout60MinPref.setChecked(false);
            // falls through: the 30 minute value is stored as well
        default:
            // Any value other than the four known ones is replaced by the 30 minute setting, so a
            // later getPlaybackTimeout returns TIMEOUT_30.
            AppConfiguration.getInstance().setPlaybackTimeout(TIMEOUT_30);
            mNeverTimeoutPref.setChecked(false);
            mTimeout15MinPref.setChecked(false);
            mTimeout30MinPref.setChecked(true);
            mTimeout60MinPref.setChecked(false);
            break;
        // Cases placed after default are still matched by value; where default sits only matters
        // for the fall-through from TIMEOUT_30.
        case TIMEOUT_60:
            mNeverTimeoutPref.setChecked(false);
            mTimeout15MinPref.setChecked(false);
            mTimeout30MinPref.setChecked(false);
            mTimeout60MinPref.setChecked(true);
            break;
        }

    }
    
    /**
     * Each box gets its own listener class, built with this fragment.
     */
    private void setupPrefListeners() {
        mNeverTimeoutPref.setOnPreferenceClickListener(new NeverRefreshListener(this));
        mTimeout15MinPref.setOnPreferenceClickListener(new FifteenMinuteRefreshListener(this));
        mTimeout30MinPref.setOnPreferenceClickListener(new ThirtyMinuteRefreshListener(this));
        mTimeout60MinPref.setOnPreferenceClickListener(new OneHourRefreshListener(this));
    }
}
