/*
 * Click listener that calls MySubscriptionsActivity.subscribe on its activity whenever the
 * attached view is clicked.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.view.View;

final class SubscriptionsRetryClickListener implements View.OnClickListener {
   final MySubscriptionsActivity activity;

   SubscriptionsRetryClickListener(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      MySubscriptionsActivity.subscribe(this.activity);
   }
}
