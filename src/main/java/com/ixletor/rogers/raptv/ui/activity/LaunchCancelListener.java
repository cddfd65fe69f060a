/*
 * Finishes the launch activity when a dialog that carries this listener is cancelled, for example
 * with the back key.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.DialogInterface;

final class LaunchCancelListener implements DialogInterface.OnCancelListener
{
    final RogersLaunchActivity activity;

    LaunchCancelListener(RogersLaunchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
