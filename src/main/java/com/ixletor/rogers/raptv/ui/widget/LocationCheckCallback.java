/*
 * Result of the sign-in check: success retries the entitlement request with the location the check
 * started with, and failure ends the attempt through notifyCancelled.
 */
package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

final class LocationCheckCallback
    implements LoginListener2 {

  final LocationPermissionCheck task;

  LocationCheckCallback(LocationPermissionCheck task) {
    this.task = task;
  }

  @Override
  public final void onSuccess() {
    task.owner.requestEntitlement(task.location);
  }

  @Override
  public final void onFailure() {

    task.owner.notifyCancelled();
  }
}
