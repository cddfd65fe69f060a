/*
 * Shows the user's account numbers. After loadProfile returns, bindProfile takes the first cable
 * account and the first wireless account. It writes each number into its text view and makes the
 * matching container visible. A section whose account list is null or empty is left as the layout
 * defines it.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.UserCableAccounts;
import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.model.UserWirelessAccounts;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyRogersActivity extends UserProfileSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rogers_activity);
        setTitle(R.string.my_rogers);
        loadProfile();
    }

    @Override
    protected final void bindProfile(UserProfileResponse profile) {
        // Only the first cable account is shown, even if the profile lists several.
        List<UserCableAccounts> cableAccounts = profile.getCableAccounts();
        if (cableAccounts != null && cableAccounts.size() > 0) {
            TextView rogersCableAcctNo = (TextView) findViewById(R.id.cable_acct_no);
            String cableAccountNumber = cableAccounts.get(0).getAccountNumber();
            // A null or empty number leaves the text view unchanged, but the container below is
            // still made visible.
            if (!StringUtils.isEmpty(cableAccountNumber)) {
                // A space is placed before the number, so account 123456 is shown as " 123456".
                rogersCableAcctNo.setText(" " + cableAccountNumber);
            }
            LinearLayout container = (LinearLayout) findViewById(R.id.rogers_cable_accts_container);
            container.setVisibility(View.VISIBLE);
        }

        List<UserWirelessAccounts> wirelessAccounts = profile.getWirelessAccounts();
        if (wirelessAccounts != null && wirelessAccounts.size() > 0) {
            // This section repeats the cable steps for the first wireless account and the wireless
            // views, despite the variable name.
            TextView rogersCableAcctNo = (TextView) findViewById(R.id.wireless_acct_no);
            String wirelessAccountNumber = wirelessAccounts
                    .get(0).getAccountNumber();
            if (!StringUtils.isEmpty(wirelessAccountNumber)) {
                rogersCableAcctNo.setText(" " + wirelessAccountNumber);
            }
            LinearLayout container = (LinearLayout) findViewById(R.id.rogers_wireless_accts_container);
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final PageViewEvent getPageViewEvent() {
        return PageViewEvent.MY_ROGERS;
    }
}
