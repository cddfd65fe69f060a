/*
 * Receives the result of the login renewal that PKPlayerFragment starts when a user token has
 * expired. On success it resends a heartbeat stamped with the current time. On failure it stops
 * playback unless the fragment is full screen with its controls hidden, then asks the user to sign
 * in. Both paths do their work on the UI thread and do nothing if the fragment has no activity.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.login.LoginListener;
import com.ixletor.rogers.raptv.application.login.SignInManager;

final class FragmentPlaybackCallback implements LoginListener {

    final PKPlayerFragment fragment;

    FragmentPlaybackCallback(PKPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        // getActivity may be null once the fragment is detached, so nothing is sent then.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                fragment.sendHeartbeat(System.currentTimeMillis());
            }
        });
    }

    @Override
    public final void onFailure() {
        Activity activity = fragment.getActivity();
        // The same detached-fragment guard as in onSuccess, so the failure path does not post a
        // runnable without an activity.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Stop playback unless in full screen with the controls hidden
                if(fragment.controlsShown || !fragment.fullScreen) {
                    // stopPlayback stops the player, releases the controls and then blocks the UI
                    // thread for 500 ms before the sign-in prompt appears.
                    fragment.stopPlayback();
                }

                SignInManager.promptSignIn(fragment.getActivity(), null);

            }
        });
    }
}
