/*
 * After the re-sign-in started for an expired token succeeds, posts a UserProfileRequestTask built
 * from this listener to the UI thread, if the fragment still has an activity.
 */
package com.ixletor.rogers.raptv.tabletsettings;

final class ReLoginListener implements
        com.ixletor.rogers.raptv.application.login.LoginListener2 {
    final UserProfilePreferenceFragment fragment;

    ReLoginListener(UserProfilePreferenceFragment userProfilePreferenceFragment) {
       fragment =userProfilePreferenceFragment;
    }

    @Override
    public final void onSuccess() {
       android.app.Activity activity = fragment.getActivity();
       if (activity != null) {
           activity.runOnUiThread(new UserProfileRequestTask(this));
       }
    }

    @Override
    public final void onFailure() {
       
    }
}
