/*
 * Raw ResponseCallback for the subscription-status request. On success it casts the response to
 * SubscriptionStatusResponse and passes it to onSubscriptionStatusLoaded. On failure it passes the
 * result to onSubscriptionStatusFailed. After detach() clears the activity, later responses are
 * ignored.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.model.SubscriptionStatusResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class SubscriptionStatusCallback implements ResponseCallback {
   private MySubscriptionsActivity activity;

   private SubscriptionStatusCallback(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   SubscriptionStatusCallback(MySubscriptionsActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onSuccess(OpenVideoResponse response) {
      // The cast runs before the detach check, so the response must be a
      // SubscriptionStatusResponse, or null, even when it will be dropped.
      SubscriptionStatusResponse statusResponse = (SubscriptionStatusResponse)response;
      MySubscriptionsActivity activity = this.activity;
      if(activity != null) {
         MySubscriptionsActivity.onSubscriptionStatusLoaded(activity, statusResponse);
      }

   }

   @Override
   public final void onFailure(OpenVideoResult result) {
      MySubscriptionsActivity activity = this.activity;
      if(activity != null) {
         MySubscriptionsActivity.onSubscriptionStatusFailed(activity, result);
      }

   }

   public final void detach() {
      this.activity = null;
   }
}
