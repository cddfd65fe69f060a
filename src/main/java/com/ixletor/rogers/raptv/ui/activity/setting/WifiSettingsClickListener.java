/*
 * Button listener for the subscription error dialog: it cancels the dialog, then opens the system
 * Wi-Fi settings from the subscriptions activity.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
   final SubscriptionErrorDialogTask owner;

   WifiSettingsClickListener(SubscriptionErrorDialogTask owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Cancelling first also fires the dialog's cancel listener, if one is set, before the
      // settings screen opens.
      dialog.cancel();
      Intent intent = new Intent("android.settings.WIFI_SETTINGS");
      // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
      intent.setFlags(268959744);
      this.owner.activity.startActivity(intent);
   }
}
