/*
 * ResultCallback that records the outcome in PreferenceActivity.passwordConfirmed; only success
 * goes on to start the stored intent.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.Intent;

import com.ixletor.rogers.raptv.ui.dialog.ResultCallback;

final class PreferenceDialogCallback implements ResultCallback {
   final PreferenceActivity activity;
   final Intent intent;

   PreferenceDialogCallback(PreferenceActivity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public final void onFailure() {
      this.activity.passwordConfirmed = false;
   }

   @Override
   public final void onSuccess() {
      this.activity.passwordConfirmed = true;
      // The flag is set before the launch, so it already reads true when the new activity starts.
      this.activity.startActivity(this.intent);
   }
}
