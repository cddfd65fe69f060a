/*
 * Positive-button handler of the location settings dialog: it cancels the dialog, then launches
 * the system Wi-Fi settings screen from the initializer's context.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsClickListener
    implements DialogInterface.OnClickListener {

  final LocationSettingsDialogTask task;

  WifiSettingsClickListener(LocationSettingsDialogTask task) {
    this.task = task;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    // cancel(), unlike dismiss(), also fires the dialog's cancel listener.
    dialog.cancel();

    final Intent intent =
        new Intent(
            android.provider.Settings.ACTION_WIFI_SETTINGS);

    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
        Intent.FLAG_ACTIVITY_NEW_TASK);

    task.owner.context.startActivity(intent);
  }
}
