/*
 * ResponseCallback that sends success to MySubscriptionsActivity.onUnsubscribeCompleted and passes
 * a failed OpenVideoResult to onUnsubscribeFailed. Both paths check the activity field first, so
 * once detach() runs, responses are dropped.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class UnsubscribeCallback implements ResponseCallback<OpenVideoResponse> {
   private MySubscriptionsActivity activity;

   private UnsubscribeCallback(MySubscriptionsActivity activity) {
      this.activity = activity;
   }

   UnsubscribeCallback(MySubscriptionsActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onSuccess(OpenVideoResponse response) {
      // Copying the field to a local means the reference that was checked is the same one passed
      // on, even if detach() runs in between.
      MySubscriptionsActivity activity = this.activity;
      if(activity != null) {
         MySubscriptionsActivity.onUnsubscribeCompleted(activity);
      }

   }

   @Override
   public final void onFailure(OpenVideoResult<OpenVideoResponse> result) {
      MySubscriptionsActivity activity = this.activity;
      if(activity != null) {
         MySubscriptionsActivity.onUnsubscribeFailed(activity, result);
      }

   }

   public final void detach() {
      this.activity = null;
   }
}
