/*
 * Posted for the FALLBACK_3G entitlement error, it shows the server's error message in a dialog
 * with a cancel label and a positive button whose WifiSettingsClickListener opens the device's
 * Wi-Fi settings screen.
 */
package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * Displays dialog for opening the Device Settings.
 */
final class LocationSettingsDialogTask implements Runnable {

  final PlaybackInitializer owner;
  final OpenVideoResult openVideoError;

  LocationSettingsDialogTask(PlaybackInitializer owner,
                                    OpenVideoResult openVideoError) {

    this.owner = owner;
    this.openVideoError = openVideoError;
  }

  @Override
  public final void run() {

    // Read at run time because the initializer may be cancelled between posting and running; no
    // dialog is shown then.
    if (!owner.cancelled) {

      new ErrorDialogBuilder(owner.context)
          .setMessage(openVideoError.getErrorMessage())
          .setServerError(openVideoError)
          .setNegativeLabel(R.string.cancel_button)
          .setCancelListener(new PasswordCancelListener(this))
          .setPositiveButton(R.string.button_location_settings,
              new WifiSettingsClickListener(this))
          .setPageEvent(PageViewEvent.ASSET_DETAILS)
          .build();
    }
  }
}
