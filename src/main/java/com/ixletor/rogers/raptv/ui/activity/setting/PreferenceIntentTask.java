/*
 * Runnable that PreferenceIntentCallback.onSuccess posts; on the UI thread it starts that
 * callback's intent from its PreferenceActivity.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

final class PreferenceIntentTask implements Runnable {
   final PreferenceIntentCallback owner;

   PreferenceIntentTask(PreferenceIntentCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.activity.startActivity(this.owner.intent);
   }
}
