package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;

/**
 * <p>
 * {@link DialogInterface.OnClickListener} for the OK button of the live
 * subscription confirmation dialog.
 * </p>
 *
 */
final class LiveSubscriptionOkListener implements DialogInterface.OnClickListener {

    final LiveSubscriptionDialogTask task;

    LiveSubscriptionOkListener(LiveSubscriptionDialogTask t) {
        task = t;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
       // Hands the location captured with the dialog back so the flow carries on where it left
       // off.
       task.initializer.requestContent(task.location);
    }

}
