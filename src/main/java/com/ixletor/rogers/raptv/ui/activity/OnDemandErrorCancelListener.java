/*
 * Finishes the on-demand details activity when its error dialog is cancelled, reaching the
 * activity through the runnable that built the dialog.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.DialogInterface;

final class OnDemandErrorCancelListener implements DialogInterface.OnCancelListener
{
    final OnDemandErrorRunnable errorRunnable;

    OnDemandErrorCancelListener(OnDemandErrorRunnable errorRunnable)
    {
        this.errorRunnable = errorRunnable;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        errorRunnable.activity.finish();
    }
}
