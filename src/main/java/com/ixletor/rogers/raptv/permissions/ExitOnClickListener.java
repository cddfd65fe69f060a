package com.ixletor.rogers.raptv.permissions;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Click listener that finishes the activity from the permission request dialog.
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener
{
  final TVXPermission permission;
  final Activity activity;

  ExitOnClickListener(TVXPermission permission, Activity activity)
  {
    this.permission = permission;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Declining in the permission dialog ends the activity instead of continuing without the
    // permissions.
    activity.finish();
  }
}
