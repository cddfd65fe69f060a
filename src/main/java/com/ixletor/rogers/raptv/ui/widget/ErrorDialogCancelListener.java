/*
 * Cancel listener for the generic open video error dialog; cancelling it tells the owning
 * initializer to post a cancel notification.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;

final class ErrorDialogCancelListener implements
    DialogInterface.OnCancelListener {

  final OpenVideoErrorDialogTask task;

  ErrorDialogCancelListener(OpenVideoErrorDialogTask task) {
    this.task = task;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {

    task.owner.notifyCancelled();
  }
}
