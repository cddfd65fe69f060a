/*
 * Settings screen that shows the my_rentals_activity layout under its title and reports MY_RENTALS
 * as its page view; it loads no data itself.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;

public class MyRentalsActivity extends BaseSettingsActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rentals_activity);
        setTitle(R.string.my_rentals_title);
    }

    @Override
    protected final PageViewEvent getPageViewEvent() {
        return PageViewEvent.MY_RENTALS;
    }
}
