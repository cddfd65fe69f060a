/*
 * Runnable that closes the activity held by its SubscriptionActionCallback; that callback posts it
 * to the UI thread from onFailure.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

final class CallbackFinishTask implements Runnable {
   final SubscriptionActionCallback owner;

   CallbackFinishTask(SubscriptionActionCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.activity.finish();
   }
}
