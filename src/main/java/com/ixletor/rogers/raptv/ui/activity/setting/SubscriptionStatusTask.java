/*
 * Runnable that, unless the activity is finishing, hides loading and sets the status message text.
 * It then reveals the unsubscribe button when getStatus() is true, or the subscribe button when it
 * is false.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.model.SubscriptionStatusResponse;

final class SubscriptionStatusTask implements Runnable {
   final MySubscriptionsActivity activity;
   final SubscriptionStatusResponse response;

   SubscriptionStatusTask(MySubscriptionsActivity activity, SubscriptionStatusResponse response) {
      this.activity = activity;
      this.response = response;
   }

   @Override
   public final void run() {
      if(!this.activity.isFinishing()) {
         this.activity.hideLoading();
         this.activity.subscriptionMessage.setText(this.response.getSubscriptionMessage());
         if(this.response.getStatus()) {
            // Only one button is made visible (0 is View.VISIBLE); the other keeps whatever
            // visibility it already had.
            this.activity.unsubscribeButton.setVisibility(0);
         } else {
            this.activity.subscribeButton.setVisibility(0);
         }
      }

   }
}
