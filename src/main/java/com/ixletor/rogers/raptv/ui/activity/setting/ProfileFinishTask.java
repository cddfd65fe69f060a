/*
 * Runnable that finishes the activity held by its SignInRequiredListener when it runs.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

final class ProfileFinishTask implements Runnable {
   final SignInRequiredListener owner;

   ProfileFinishTask(SignInRequiredListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.activity.finish();
   }
}
