/*
 * Adapter that start() registers with LocationProvider: a non-null location update continues to
 * onLocationFound, while a null update or an unavailable signal goes to onLocationFailed, and both
 * paths unregister this callback.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.location.Location;

import com.ixletor.rogers.raptv.location.LocationCallback;

final class PlaybackLocationCallback
    implements LocationCallback {

  final PlaybackInitializer owner;

  PlaybackLocationCallback(PlaybackInitializer owner) {
    this.owner = owner;
  }

  @Override
  public final void onLocationUpdate(Location location) {

    if (location != null) {

      owner.onLocationFound(location);
    } else {

      owner.onLocationFailed();
    }
  }

  @Override
  public final void onLocationUnavailable() {
    owner.onLocationFailed();
  }
}
