/*
 * Runnable that UserProfileCallback.onSuccess posts; it delivers the loaded profile to
 * onProfileLoaded and skips delivery if the callback was detached in the meantime.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;

final class UserProfileSuccessTask implements Runnable {
   final UserProfileCallback owner;
   final UserProfileResponse response;

   UserProfileSuccessTask(UserProfileCallback owner, UserProfileResponse response) {
      this.owner = owner;
      this.response = response;
   }

   @Override
   public final void run() {
      if (this.owner.activity != null) {
         this.owner.activity.onProfileLoaded(this.response);
      }
   }
}
