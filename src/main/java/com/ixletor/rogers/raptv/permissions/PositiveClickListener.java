/*
 * Handles the permission request dialog's positive button. It shares the bundle with the dialog's
 * dismiss listener, so both can see which button closed the dialog.
 */
package com.ixletor.rogers.raptv.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Click listener that marks the positive choice and requests the missing permissions from the
 * permission request dialog.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener
{
  final TVXPermission permission;
  final Bundle bundle;
  final Activity activity;

  PositiveClickListener(TVXPermission permission, Bundle bundle, Activity activity)
  {
    this.permission = permission;
    this.bundle = bundle;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The flag is set before dismissing, so the dismiss listener does not recreate the activity.
    bundle.putBoolean("POSITIVE_FLAG", true);
    dialog.dismiss();
    // Requested after dismissal, on the activity given at construction rather than one looked up
    // at click time.
    permission.requestMissingPermissions(activity);
  }
}
