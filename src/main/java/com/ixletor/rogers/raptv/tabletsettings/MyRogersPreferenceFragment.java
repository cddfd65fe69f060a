/*
 * Shows the account screen with an info row plus cable and wireless account rows. onCreate loads
 * the XML, moves the three rows to the end of the screen in a fixed order and calls
 * requestUserProfile. populate writes the first cable account number and the first wireless
 * account number from the profile into the rows' summaries. onAttach sets the action bar title.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.UserCableAccounts;
import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.model.UserWirelessAccounts;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Account screen settings.
 *
 */
@Exposed
public class MyRogersPreferenceFragment extends UserProfilePreferenceFragment {
	private Preference mMyRogersInfoPreference;
	private Preference mCableAccountPreference;
	private Preference mWirelessAccountPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventReporter.reportPageView(PageViewEvent.MY_ACCOUNT_SETTINGS);
		addPreferencesFromResource(R.xml.myrogers_preference);
		mMyRogersInfoPreference = getPreferenceScreen().findPreference("my_rogers_info");
		mCableAccountPreference = getPreferenceScreen().findPreference("cable_account");
		mWirelessAccountPreference = getPreferenceScreen().findPreference("wireless_account");

		// Removing and re-adding the three rows places them after any other XML items, in this
		// order, without clearing those items the way removeAll would.
		this.getPreferenceScreen().removePreference(mMyRogersInfoPreference);
		this.getPreferenceScreen().removePreference(mCableAccountPreference);
		this.getPreferenceScreen().removePreference(mWirelessAccountPreference);
		this.getPreferenceScreen().addPreference(mMyRogersInfoPreference);
		this.getPreferenceScreen().addPreference(mCableAccountPreference);
		this.getPreferenceScreen().addPreference(mWirelessAccountPreference);

		requestUserProfile();
	}

    @Override
    protected void populate(UserProfileResponse response) {
        //Populate Cable Accout Number in the preferences screen.
        List<UserCableAccounts> cableAccounts = response.getCableAccounts();
        // Only the first account in the list is shown; a null or empty list, or an empty number,
        // leaves the XML summary unchanged. Example: cable accounts with numbers "" and "123"
        // change nothing, since only the first entry is checked.
        if (null != cableAccounts && cableAccounts.size() > 0) {
            String accNumber = cableAccounts.get(0).getAccountNumber();
            if (!StringUtils.isEmpty(accNumber)) {
                mCableAccountPreference.setSummary(accNumber);
            }
        }

        //Populate Wireless Account Number in the preferences screen.
        List<UserWirelessAccounts> wirelessAccounts = response.getWirelessAccounts();
        // Same rule as for cable accounts: only the first entry is used, and it is skipped when
        // missing or empty.
        if (null != wirelessAccounts && wirelessAccounts.size() > 0) {
            String accNumber = wirelessAccounts.get(0).getAccountNumber();
            if (!StringUtils.isEmpty(accNumber)) {
                mWirelessAccountPreference.setSummary(accNumber);
            }
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		final PreferenceActivity act = (PreferenceActivity) activity;
		act.getActionBar().setTitle(R.string.my_rogers);
	}
}
