/*
 * Runnable that SubscriptionActionCallback.onSuccess posts to the UI thread; it reloads the
 * subscription status on that callback's activity.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

final class CallbackRefreshTask implements Runnable {
   final SubscriptionActionCallback owner;

   CallbackRefreshTask(SubscriptionActionCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.activity.loadSubscriptionStatus();
   }
}
