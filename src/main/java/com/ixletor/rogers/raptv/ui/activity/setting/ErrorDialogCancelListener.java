/*
 * Cancel listener that SubscriptionErrorDialogTask gives to its error dialog; cancelling that
 * dialog finishes the subscriptions activity.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.DialogInterface;

final class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {
   final SubscriptionErrorDialogTask owner;

   ErrorDialogCancelListener(SubscriptionErrorDialogTask owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.owner.activity.finish();
   }
}
