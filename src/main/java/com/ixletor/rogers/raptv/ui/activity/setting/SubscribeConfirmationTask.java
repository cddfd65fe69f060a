/*
 * Runnable that hides loading, shows a confirmation dialog with one OK button, and swaps the
 * buttons: subscribe becomes gone (8, View.GONE) and unsubscribe becomes visible (0,
 * View.VISIBLE).
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.app.AlertDialog;

import com.ixletor.rodo.R;

final class SubscribeConfirmationTask implements Runnable {
   final MySubscriptionsActivity activity;

   SubscribeConfirmationTask(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // If the activity is finishing, nothing is done, so no dialog opens on a closing screen.
      if(!this.activity.isFinishing()) {
         this.activity.hideLoading();
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         builder = builder.setMessage(R.string.label_live_subscription_confirmation);
         builder.setCancelable(true).setPositiveButton(R.string.button_ok, null).create().show();
         this.activity.subscribeButton.setVisibility(8);
         this.activity.unsubscribeButton.setVisibility(0);
      }

   }
}
