/*
 * Runnable that, unless the activity is finishing, hides loading and routes the failed result.
 * FALLBACK_3G goes to onRequestFailed. Every other code, including one with no matching type,
 * opens the error dialog with a null message.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;

final class SubscriptionFallbackTask implements Runnable {
   final MySubscriptionsActivity activity;
   final OpenVideoResult result;

   SubscriptionFallbackTask(MySubscriptionsActivity activity, OpenVideoResult result) {
      this.activity = activity;
      this.result = result;
   }

   @Override
   public final void run() {
      if(!this.activity.isFinishing()) {
         // hideLoading runs before the branch, so the indicator is cleared on both the fallback
         // path and the dialog path.
         this.activity.hideLoading();
         OpenVideoErrorType type = OpenVideoErrorType.findByCode(this.result.getErrorCode());
         if(type != null) {
            switch(type) {
            case FALLBACK_3G:
               MySubscriptionsActivity.onRequestFailed(this.activity, this.result);
               return;
            default:
               MySubscriptionsActivity.showErrorDialog(this.activity, this.result, null);
            }
         } else {
            MySubscriptionsActivity.showErrorDialog(this.activity, this.result, null);
         }
      }

   }
}
