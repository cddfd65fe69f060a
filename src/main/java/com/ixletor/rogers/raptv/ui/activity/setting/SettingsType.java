/*
 * Settings page kinds; PreferenceActivity reads one from its intent to choose which list to show.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

public enum SettingsType
{
    MY_ACCOUNT, APPLICATION, MORE_APPS, ABOUT, SIGN_IN_OUT, HIDDEN_OPTIONS, PERSONAL_INFO, MY_RENTALS, MY_SUBSCRIPTION, MY_ROGERS;
}
