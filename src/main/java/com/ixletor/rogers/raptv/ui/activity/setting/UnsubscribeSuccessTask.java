/*
 * Runnable that, unless the activity is finishing, hides loading and shows an unsub_success dialog
 * with one OK button. It then shows the subscribe button (0, VISIBLE) and hides the unsubscribe
 * button (8, GONE).
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.app.AlertDialog;

import com.ixletor.rodo.R;

final class UnsubscribeSuccessTask implements Runnable {
   final MySubscriptionsActivity activity;

   UnsubscribeSuccessTask(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(!this.activity.isFinishing()) {
         this.activity.hideLoading();
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         builder = builder.setMessage(R.string.unsub_success);
         builder.setCancelable(true).setPositiveButton(R.string.button_ok, null).create().show();
         this.activity.subscribeButton.setVisibility(0);
         this.activity.unsubscribeButton.setVisibility(8);
      }

   }
}
