/*
 * ResponseCallback that sends success to MySubscriptionsActivity.onSubscribeCompleted and failure
 * to onSubscribeFailed. Calling detach() clears the activity, so any response that arrives
 * afterwards is dropped instead of reaching the screen.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class SubscriptionActivityCallback implements ResponseCallback<OpenVideoResponse> {
   private MySubscriptionsActivity activity;

   @Override
   public final void onFailure(OpenVideoResult result) {
      // The field is read once into a local, so a detach() between the check and the call cannot
      // hand null to the activity method.
      MySubscriptionsActivity activity = this.activity;
      if(activity != null) {
         MySubscriptionsActivity.onSubscribeFailed(activity, result);
      }

   }

   private SubscriptionActivityCallback(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   /**
    * The byte parameter is unused; it only gives this constructor a signature distinct from the
    * private one.
    */
   SubscriptionActivityCallback(MySubscriptionsActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onSuccess(OpenVideoResponse response) {
      MySubscriptionsActivity activity = this.activity;
      if(activity != null) {
         MySubscriptionsActivity.onSubscribeCompleted(activity);
      }

   }

   public final void detach() {
      this.activity = null;
   }
}
