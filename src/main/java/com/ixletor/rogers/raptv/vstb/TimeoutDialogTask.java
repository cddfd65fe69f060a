/*
 * A UI-thread task run when the playback timeout fires. It replaces any timeout dialog still
 * showing with a new one that cannot be cancelled. Continue calls autoResume, while Cancel
 * notifies the playback callbacks that playback stopped and then stops it. If the activity is
 * finishing, nothing is shown.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixletor.rodo.R;

final class TimeoutDialogTask implements Runnable {

    final PKPlayerFragment fragment;
    final Activity activity;

    TimeoutDialogTask(PKPlayerFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {

            // Dismissing the earlier dialog first keeps timeouts from stacking several dialogs on
            // screen.
            if (fragment.timeoutDialog != null && fragment.timeoutDialog.isShowing()) {
                fragment.timeoutDialog.dismiss();
            }

            // Cancelable false means back or an outside tap cannot close it, so the user must pick
            // one of the two buttons.
            fragment.timeoutDialog = new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.timeout_dialog_title)
                    .setCancelable(false)
                    .setPositiveButton(
                            R.string.continue_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // resume playback
                                    fragment.autoResume();
                                }
                            })
                    .setMessage(fragment.getResources().getString(R.string.timeout_dialog_logged_in))
                    .setNegativeButton(
                            R.string.cancel_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Notify that playback was stopped
                                    if (fragment.callbacks != null) {
                                        // Sent before stopPlayback, so listeners get
                                        // onPlaybackStopped before the onRelease fired from
                                        // release.
                                        fragment.callbacks.onPlaybackStopped();
                                    }

                                    // Stops the player, releases the controls and blocks the UI
                                    // thread for 500 ms.
                                    fragment.stopPlayback();
                                }
                            }).create();

            fragment.timeoutDialog.show();
        }
    }
}
