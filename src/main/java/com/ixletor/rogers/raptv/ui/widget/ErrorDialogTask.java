/*
 * Posted by PlaybackInitializer.handleEntitlementError for error types with no dedicated flow, it
 * builds an error dialog with the server's message for the content, and cancelling that dialog
 * ends the start attempt through notifyCancelled.
 */
package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * Runnable wrapper for displaying dialog with server-returned failure
 * message.
 */
final class ErrorDialogTask implements Runnable {

  final OpenVideoResult openVideoError;
  final PlaybackInitializer owner;

  ErrorDialogTask(PlaybackInitializer owner,
                         OpenVideoResult openVideoError) {
    this.owner = owner;
    this.openVideoError = openVideoError;
  }

  @Override
  public final void run() {

    // Skipped after cancel(), since the task may run some time after it was posted.
    if (!owner.cancelled) {

      new ErrorDialogBuilder(
          owner.context)
          .setMessage(openVideoError.getErrorMessage())
          .setServerError(openVideoError)
          .setContent(owner.content)
          .setPageEvent(PageViewEvent.ASSET_DETAILS)
          .setCancelListener(new ErrorDialogTaskCancelListener(this))
          .build();
    }
  }
}
