/*
 * Shows the user's email, postal code and birth year. onCreate sets the layout and title, then
 * calls loadProfile. When the profile arrives, bindProfile turns it into three cards on the
 * personal info list. The layout must be set before bindProfile runs, because bindProfile looks up
 * the list by id.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.widget.ListView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.ui.widget.CardData;
import com.ixletor.rogers.raptv.ui.widget.adapter.SettingsListAdapter;

import java.util.ArrayList;

public class MyPersonalInfoActivity extends UserProfileSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_personal_info_activity);
        setTitle(R.string.personal_info_txt);
        loadProfile();
    }
    
    /**
     * Each card takes the profile value as its title and the localized label as its subtitle. For
     * example, the email card has the address above the "email" string.
     */
    @Override
    protected final void bindProfile(UserProfileResponse profile) {
        CardData myEmail = new CardData();
        myEmail.setTitleAndSubtitle(profile.getEmail(), getString(R.string.email));

        CardData postalCode = new CardData();
        postalCode.setTitleAndSubtitle(profile.getPostalCode(), getString(R.string.postal_code));
        
        CardData yearOfBirth = new CardData();
        yearOfBirth.setTitleAndSubtitle(profile.getBirthYear(), getString(R.string.year_of_birth));
        
        // List order fixes display order: email, postal code, then year of birth.
        ArrayList<CardData> personalInfoItems = new ArrayList<CardData>();
        personalInfoItems.add(myEmail);
        personalInfoItems.add(postalCode);
        personalInfoItems.add(yearOfBirth);
        SettingsListAdapter adapter = new SettingsListAdapter(this, personalInfoItems);
        ListView personalInfoList = (ListView)findViewById(R.id.my_personal_info_list);
        // If bindProfile runs again, a new adapter replaces the previous one.
        personalInfoList.setAdapter(adapter);
    }

    @Override
    protected final PageViewEvent getPageViewEvent() {
        return PageViewEvent.PERSONAL_INFO;
    }
}
