/*
 * Ends the launch activity whenever the dialog carrying this listener is cancelled; the dialog
 * argument itself is not used.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.DialogInterface;

final class LaunchDialogCancelListener implements DialogInterface.OnCancelListener
{
    final RogersLaunchActivity activity;

    LaunchDialogCancelListener(RogersLaunchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
