/*
 * Runnable posted to the handler by PlaybackInitializer.notifyEntitlement that hands an
 * entitlement response to the listener captured when it was posted.
 */
package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;

final class EntitlementNotifier implements Runnable {

  final EntitlementResponse entitlementResponse;
  final PlaybackInitializer owner;
  final PlaybackListener listener;

  EntitlementNotifier(final PlaybackInitializer owner,
                             final PlaybackListener listener,
                             final EntitlementResponse entitlementResponse) {

    this.owner = owner;
    this.listener = listener;
    this.entitlementResponse = entitlementResponse;
  }

  @Override
  public final void run() {

    // Cancellation can happen after posting, so the flag is read again when the task runs.
    if (!owner.cancelled) {

      listener.onEntitlementReceived(entitlementResponse);
    }
  }
}
