/*
 * Runnable that UserProfileCallback.onFailure posts; it passes the failed result to
 * handleProfileError unless the callback was detached before it ran.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;

final class UserProfileErrorTask implements Runnable {
   final UserProfileCallback owner;
   final OpenVideoResult result;

   UserProfileErrorTask(UserProfileCallback owner, OpenVideoResult result) {
      this.owner = owner;
      this.result = result;
   }

   @Override
   public final void run() {
      if (this.owner.activity != null) {
         this.owner.activity.handleProfileError(this.result);
      }
   }
}
