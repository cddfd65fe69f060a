/*
 * Dismiss listener for the permission dialog that recreates the activity unless the bundle holds a
 * true POSITIVE_FLAG.
 */
package com.ixletor.rogers.raptv.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

final class RecreateOnDismissListener implements DialogInterface.OnDismissListener
{
  final TVXPermission permission;
  final Bundle bundle;
  final Activity activity;

  RecreateOnDismissListener(TVXPermission permission, Bundle bundle, Activity activity)
  {
    this.permission = permission;
    this.bundle = bundle;
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    // A missing key reads as false; showPermissionDialog also hands this same bundle to the
    // positive-button listener.
    boolean postiveClick = bundle.getBoolean("POSITIVE_FLAG", false);
    if (!postiveClick)
    {
      activity.recreate();
    }
  }
}
