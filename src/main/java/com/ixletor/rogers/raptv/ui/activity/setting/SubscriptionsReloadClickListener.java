/*
 * Click listener that calls MySubscriptionsActivity.unsubscribe on its activity whenever the
 * attached view is clicked.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.view.View;

final class SubscriptionsReloadClickListener implements View.OnClickListener {
   final MySubscriptionsActivity activity;

   SubscriptionsReloadClickListener(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      MySubscriptionsActivity.unsubscribe(this.activity);
   }
}
