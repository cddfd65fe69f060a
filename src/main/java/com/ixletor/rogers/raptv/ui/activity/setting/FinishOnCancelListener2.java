/*
 * Cancel listener that finishes the MySubscriptionsActivity it holds, so cancelling the dialog it
 * is attached to also closes that screen.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.DialogInterface;

final class FinishOnCancelListener2 implements DialogInterface.OnCancelListener {
   final MySubscriptionsActivity activity;

   FinishOnCancelListener2(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.finish();
   }
}
