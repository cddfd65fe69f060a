/*
 * Runnable that, unless the activity is finishing, hides loading and handles a failed result. A
 * FALLBACK_3G code goes to onRequestFailed. Every other code, known or not, shows the error dialog
 * with a null message.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;

final class SubscriptionErrorTask implements Runnable {
   final MySubscriptionsActivity activity;
   final OpenVideoResult error;

   SubscriptionErrorTask(MySubscriptionsActivity activity, OpenVideoResult error) {
      this.activity = activity;
      this.error = error;
   }

   @Override
   public final void run() {
      if(!this.activity.isFinishing()) {
         this.activity.hideLoading();
         OpenVideoErrorType type = OpenVideoErrorType.findByCode(this.error.getErrorCode());
         if(type != null) {
            switch(type) {
            case FALLBACK_3G:
               MySubscriptionsActivity.onRequestFailed(this.activity, this.error);
               return;
            // The default label comes last, so it ends the switch without a break. A null type
            // takes the else branch to the same dialog call.
            default:
               MySubscriptionsActivity.showErrorDialog(this.activity, this.error, null);
            }
         } else {
            MySubscriptionsActivity.showErrorDialog(this.activity, this.error, null);
         }
      }

   }
}
