/*
 * Runnable that asks the activity held by its SignInRequiredListener to load the profile again.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

final class ProfileRefreshTask implements Runnable {
   final SignInRequiredListener owner;

   ProfileRefreshTask(SignInRequiredListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.activity.loadProfile();
   }
}
