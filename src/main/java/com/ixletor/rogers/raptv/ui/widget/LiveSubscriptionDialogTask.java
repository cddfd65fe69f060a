/*
 * Shows a one-button confirmation dialog for a PlaybackInitializer. Pressing OK makes
 * LiveSubscriptionOkListener call requestContent with the stored location, so the content request
 * resumes only after the user acknowledges.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.app.AlertDialog;
import android.location.Location;

import com.ixletor.rodo.R;

/**
 * <p>
 * Runnable that shows the live subscription confirmation dialog.
 * </p>
 *
 */
final class LiveSubscriptionDialogTask implements Runnable {

    final PlaybackInitializer initializer;
    final Location location;

    LiveSubscriptionDialogTask(PlaybackInitializer owner, Location l) {
        initializer = owner;
        location = l;
    }

    @Override
    public void run() {
        if (initializer.cancelled) {
            //if the initializer has stopped then dont show dialog
            return;
        }

        LiveSubscriptionOkListener liveSubscriptionOkListener = new LiveSubscriptionOkListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(initializer.context);
        // Not cancelable, so back cannot dismiss it; OK is the only way out, and it always
        // continues to requestContent.
        builder.setMessage(R.string.label_live_subscription_confirmation).setCancelable(false).
                setPositiveButton(R.string.button_ok, liveSubscriptionOkListener)
                .create().show();
    }
}
