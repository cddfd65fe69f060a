/*
 * Routes cancellation of the ErrorDialogTask dialog back to the initializer, which posts a cancel
 * notification only if a listener remains.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;

final class ErrorDialogTaskCancelListener
    implements DialogInterface.OnCancelListener {

  final ErrorDialogTask task;

  ErrorDialogTaskCancelListener(ErrorDialogTask task) {
    this.task = task;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {

    task.owner.notifyCancelled();
  }
}
