/*
 * Posted by PlaybackInitializer.handlePlayError for failed play requests other than an expired
 * login token, it picks one of two error dialogs by error type. In both cases the dialog reports
 * the ASSET_DETAILS page and gets a cancel listener that ends the start attempt through
 * notifyCancelled.
 */
package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * Runnable wrapper that shows an error dialog for a failed open video
 * request.
 */
final class OpenVideoErrorDialogTask implements Runnable {

  final PlaybackInitializer owner;
  final OpenVideoResult openVideoError;

  OpenVideoErrorDialogTask(PlaybackInitializer owner,
                                  OpenVideoResult openVideoError) {

    this.owner = owner;
    this.openVideoError = openVideoError;
  }

  @Override
  public final void run() {

    if (!owner.cancelled) {

      // If findByCode gives null for an unknown code, neither comparison matches and the else
      // branch runs.
      OpenVideoErrorType error =
          OpenVideoErrorType.findByCode(openVideoError.getErrorCode());
      // geo blocked errors show the server's message
      if (error == OpenVideoErrorType.REGION_NOT_ELIGIBLE ||
          error == OpenVideoErrorType.OUTSIDE_CANADA) {
        // Geo-blocked errors pass the server's message text as well as the server error.
        new ErrorDialogBuilder(owner.context)
            .setMessage(openVideoError.getErrorMessage())
            .setServerError(openVideoError)
            .setPageEvent(PageViewEvent.ASSET_DETAILS)
            .setCancelListener(
                new ErrorDialogAltCancelListener(this))
            .build();
      } else {
        // All other errors give the builder only the server error, with no separate message text.
        new ErrorDialogBuilder(owner.context)
            .setServerError(openVideoError)
            .setPageEvent(PageViewEvent.ASSET_DETAILS)
            .setCancelListener(
                new ErrorDialogCancelListener(this))
            .build();
      }
    }
  }
}
