/*
 * Runnable that hides the loading indicator through the helper of the activity held by its
 * FaqListener.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

final class DismissLoadingTask implements Runnable {
   final FaqListener owner;

   DismissLoadingTask(FaqListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.activity.getHelper().showLoading(false);
   }
}
