/*
 * Runnable that routes a failed OpenVideoResult by its error code. LOGIN_EXPIRED_USER_TOKEN calls
 * refreshSignIn and FALLBACK_3G calls onRequestFailed. Any other code, including one that maps to
 * no type, ends in showErrorDialog.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;

import org.apache.commons.lang3.StringUtils;

final class SubscriptionErrorHandlerTask implements Runnable {
   final MySubscriptionsActivity activity;
   final OpenVideoResult result;

   SubscriptionErrorHandlerTask(MySubscriptionsActivity activity, OpenVideoResult result) {
      this.activity = activity;
      this.result = result;
   }

   @Override
   public final void run() {
      // A null type skips the switch, and so does any enum value other than the two handled; both
      // continue to the dialog code below.
      OpenVideoErrorType type = OpenVideoErrorType.findByCode(this.result.getErrorCode());
      if(type != null) {
         switch(type) {
         case LOGIN_EXPIRED_USER_TOKEN:
            MySubscriptionsActivity.refreshSignIn(this.activity);
            return;
         case FALLBACK_3G:
            MySubscriptionsActivity.onRequestFailed(this.activity, this.result);
            return;
         default:
            break;
         }
      }

      // The result's own message is passed only when the error code is non-empty. A null or empty
      // code passes null as the message instead.
      if(!StringUtils.isEmpty(this.result.getErrorCode())) {
         MySubscriptionsActivity.showErrorDialog(this.activity, this.result, this.result.getErrorMessage());
      } else {
         MySubscriptionsActivity.showErrorDialog(this.activity, this.result, null);
      }

   }
}
