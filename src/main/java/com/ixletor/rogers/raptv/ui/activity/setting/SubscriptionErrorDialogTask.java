/*
 * Runnable that builds the subscription error dialog with ErrorDialogBuilder. The dialog carries
 * the result's message and server error, a cancel label, a button that opens Wi-Fi settings, and
 * the MY_SUBSCRIPTIONS page event. When the dialog is cancelled, ErrorDialogCancelListener
 * finishes the activity.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class SubscriptionErrorDialogTask implements Runnable {
   final MySubscriptionsActivity activity;
   final OpenVideoResult result;

   SubscriptionErrorDialogTask(MySubscriptionsActivity activity, OpenVideoResult result) {
      this.activity = activity;
      this.result = result;
   }

   @Override
   public final void run() {
      // If the activity is already finishing, nothing is built, so no dialog appears over a
      // closing screen.
      if(!this.activity.isFinishing()) {
         ErrorDialogBuilder builder = new ErrorDialogBuilder(this.activity);
         builder.setMessage(this.result.getErrorMessage());
         builder.setServerError(this.result);
         builder.setNegativeLabel(R.string.cancel_button);
         builder.setCancelListener(new ErrorDialogCancelListener(this));
         builder.setPositiveButton(R.string.button_location_settings, new WifiSettingsClickListener(this));
         builder.setPageEvent(PageViewEvent.MY_SUBSCRIPTIONS);
         builder.build();
      }

   }
}
