/*
 * LoginListener2 for MySubscriptionsActivity that moves each outcome onto the UI thread. Success
 * posts CallbackRefreshTask to reload the subscription status. Failure posts CallbackFinishTask to
 * close the screen.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

final class SubscriptionActionCallback implements LoginListener2 {
   final MySubscriptionsActivity activity;

   SubscriptionActionCallback(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onSuccess() {
      this.activity.runOnUiThread(new CallbackRefreshTask(this));
   }

   @Override
   public final void onFailure() {
      this.activity.runOnUiThread(new CallbackFinishTask(this));
   }
}
