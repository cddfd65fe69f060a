/*
 * Cancel listener for the geo-blocked error dialog built by OpenVideoErrorDialogTask; cancelling
 * that dialog ends the start attempt through the initializer's notifyCancelled.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;

final class ErrorDialogAltCancelListener implements
    DialogInterface.OnCancelListener {

  final OpenVideoErrorDialogTask task;

  ErrorDialogAltCancelListener(OpenVideoErrorDialogTask task) {
    this.task = task;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {

    task.owner.notifyCancelled();
  }
}
