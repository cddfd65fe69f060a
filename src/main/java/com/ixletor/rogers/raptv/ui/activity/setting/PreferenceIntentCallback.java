/*
 * LoginListener2 that handles success by setting PreferenceActivity.passwordConfirmed and posting
 * a PreferenceIntentTask, which starts the stored intent on the UI thread.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.Intent;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

final class PreferenceIntentCallback implements LoginListener2 {
   final PreferenceActivity activity;
   final Intent intent;

   PreferenceIntentCallback(PreferenceActivity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public final void onSuccess() {
      this.activity.passwordConfirmed = true;
      this.activity.runOnUiThread(new PreferenceIntentTask(this));
   }

   /**
    * On failure nothing happens: the flag keeps its previous value and no activity starts.
    */
   @Override
   public final void onFailure() {
   }
}
