/*
 * Acts on the permission message dialog's buttons through the fragment's current activity.
 */
package com.ixletor.rogers.raptv.permissions;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Serves both buttons of the permission message dialog: the positive one asks for the missing
 * permissions again, the negative one finishes the activity.
 */
final class DialogClickListener implements DialogInterface.OnClickListener
{
  final TVXDialogMsgPermission dialogFragment;

  DialogClickListener(TVXDialogMsgPermission dialogFragment)
  {
    this.dialogFragment = dialogFragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Read before dismissing; when the fragment has no activity, the click only dismisses the
    // dialog.
    Activity activity = dialogFragment.getActivity();
    dialog.dismiss();
    if (activity != null)
    {
      // Any button other than the positive one, the neutral one included, finishes the activity.
      if (which == DialogInterface.BUTTON_POSITIVE)
      {
        new TVXPermission().requestMissingPermissions(activity);
      }
      else
      {
        activity.finish();
      }
    }
  }
}
