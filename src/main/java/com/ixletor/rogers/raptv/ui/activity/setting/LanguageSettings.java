/*
 * Language settings screen. It shows one button whose clicks go to LocaleSettingsClickListener,
 * and it reports LANGUAGE_SETTINGS as its page view.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;

public class LanguageSettings extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling this before setContentView works because the title goes to the action bar set up
        // in the base onCreate.
        setTitle(R.string.language);
        setContentView(R.layout.language_settings_activity);
        Button openDeviceLanguageSettings = (Button) this.findViewById(R.id.open_device_settings_btn);
        // The button is made visible here, so its default visibility in the layout does not
        // matter.
        openDeviceLanguageSettings.setVisibility(View.VISIBLE);
        openDeviceLanguageSettings.setOnClickListener(new LocaleSettingsClickListener(this));
    }

    @Override
    protected final PageViewEvent getPageViewEvent() {
        return PageViewEvent.LANGUAGE_SETTINGS;
    }

}
