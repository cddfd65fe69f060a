/*
 * ResponseCallback that moves profile results onto the UI thread of UserProfileSettingsActivity.
 * Success casts the response to UserProfileResponse and posts a UserProfileSuccessTask. Failure
 * posts a UserProfileErrorTask. Once detach() clears the activity, nothing more is posted.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class UserProfileCallback implements ResponseCallback {
   /**
    * The field is package-private and not final because the posted tasks read it again when they
    * run. That way, a detach() between posting and running still stops delivery.
    */
   UserProfileSettingsActivity activity;

   @Override
   public final void onSuccess(OpenVideoResponse response) {
      UserProfileResponse profileResponse = (UserProfileResponse)response;
      if(this.activity != null) {
         this.activity.runOnUiThread(new UserProfileSuccessTask(this, profileResponse));
      }

   }

   private UserProfileCallback(UserProfileSettingsActivity activity) {
      this.activity = activity;
   }

   UserProfileCallback(UserProfileSettingsActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onFailure(OpenVideoResult result) {
      if(this.activity != null) {
         this.activity.runOnUiThread(new UserProfileErrorTask(this, result));
      }

   }

   public final void detach() {
      this.activity = null;
   }
}
