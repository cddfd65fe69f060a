/*
 * Finishes the live details activity when its error dialog is cancelled, reaching the activity
 * through the runnable that built the dialog.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.DialogInterface;

final class LiveErrorCancelListener implements DialogInterface.OnCancelListener
{
    final LiveErrorRunnable errorRunnable;

    LiveErrorCancelListener(LiveErrorRunnable errorRunnable)
    {
        this.errorRunnable = errorRunnable;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        errorRunnable.activity.finish();
    }
}
