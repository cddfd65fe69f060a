/*
 * Posted when the user is not signed in or the token has expired, it asks SignInManager to ensure
 * a sign-in and keeps the location so LocationCheckCallback can resume the entitlement request.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.location.Location;

import com.ixletor.rogers.raptv.application.login.SignInManager;

final class LocationPermissionCheck implements Runnable {

  final PlaybackInitializer owner;
  final Location location;

  LocationPermissionCheck(PlaybackInitializer owner,
                                 Location location) {

    this.owner = owner;
    this.location = location;
  }

  @Override
  public final void run() {

    SignInManager.ensureSignedIn(owner.context,
        new LocationCheckCallback(this));
  }
}
