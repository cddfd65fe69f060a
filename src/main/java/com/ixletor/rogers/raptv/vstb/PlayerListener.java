package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;
import android.widget.Toast;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.hdmi.HdmiStatusObserver;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;
import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;
import com.ixletor.vstb.exposed.player.v2.IPlayerManagerListener;

import java.util.List;

/**
 * Listener for the player events.
 */
public final class PlayerListener implements IPlayerManagerListener {
    // *********************************************** Initialization ***************************************************

    /**
     * Parent fragment.
     */
    final PKPlayerFragment fragment;

    /**
     * All playback state is kept on the fragment; every callback reads and writes its fields
     * rather than keeping state here.
     */
    protected PlayerListener(PKPlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }


    // *********************************************** Overrides ***************************************************
    @Override
    public void onPlayerPrepared() {
        // Indicate that the player is prepared:
        fragment.playing = true;

        // Reset the retry count, both for new content and also for retries:
        PKPlayerFragment.resetRetries(fragment);

        // If the activity is valid, then start the player:
        Activity activity = fragment.getActivity();
        // A null or finishing activity means the screen is going away, so the player is closed
        // rather than started.
        if (activity != null && !activity.isFinishing()) {
            // Prepare the controls:
            PKPlayerFragment.prepareControls(fragment);

            // Play the content:
            fragment.playerManager.start(-1);

            // Wait 500ms:
            try {

                // This blocks the callback's thread for half a second after start is requested. An
                // interrupt is only printed, and the method then returns normally.
                Thread.sleep(500);

            } catch (InterruptedException e) {

                e.printStackTrace();

            }
        } else {
            // Otherwise, close the player:
            fragment.close();
        }
    }

    @Override
    public void onPlayerReleased() {
        new StringBuilder("onPlayerReleased() :: mIsPlayerPrepared=").append(fragment.playing);
        AppLogger.debug();

        // Flag that the player is no longer prepared and release it:
        fragment.playing = false;
        // Clearing playing before the release means a later error takes the retry path, as for a
        // player that failed to prepare.
        fragment.release();
    }

    @Override
    public void onBufferingStarted() {
        // Show the play/buffering spinner:
        if (fragment.controlsView != null) {
            fragment.controlsView.setBuffering(true);
        }
    }

    @Override
    public void onBufferingProgress(int bufferingProgress) {
    }

    @Override
    public void onBufferingStopped() {
        // Stop the play/buffering spinner:
        if (fragment.controlsView != null) {
            fragment.controlsView.setBuffering(false);
        }
    }

    @Override
    public void onPlaybackStarted() {
        // Flag that playback has started:
        fragment.controlsShown = true;

        // Notify the controls:
        if (fragment.controlsView != null) {
            // Hide the play/buffering spinner:
            fragment.controlsView.setBuffering(false);

            // Change the play/pause status to pause:
            fragment.controlsView.setPlayPause(true);
        }

        // Send the playback heartbeat:
        fragment.sendHeartbeat(System.currentTimeMillis());

        // Check if we should pause right away:
        if (fragment.paused || !fragment.autoPlay) {
            // If we are paused or not autoplaying, then pause playback:
            fragment.pausePlayback(true);
        }
    }

    @Override
    public void onPlaybackPaused() {
        // Flag that playback has been paused:
        fragment.controlsShown = false;

        // Notify the controls:
        if (fragment.controlsView != null) {
            // Change the play/pause status to play:
            fragment.controlsView.setPlayPause(false);

            // Force-show the controls:
            fragment.controlsView.showControls();
        }

        // Send the playback heartbeat:
        fragment.sendHeartbeat(-1);
    }

    @Override
    public void onPlaybackResumed() {
        // Flag that playback has been resumed:
        fragment.controlsShown = true;

        // Notify the controls:
        if (fragment.controlsView != null) {
            // Change the play/pause status to play:
            fragment.controlsView.setPlayPause(true);

            // Force-restart the controls hide timer:
            fragment.controlsView.resetHideTimer();
        }

        // Send the playback heartbeat:
        fragment.sendHeartbeat(System.currentTimeMillis());
    }

    @Override
    public void onPlaybackStopped(boolean completed) {
        // Notify the controls:
        if (fragment.controlsView != null) {
            // Prevent any other interaction:
            fragment.controlsView.setControlsEnabled(false);

            // If we completed, then update the progress:
            if (completed) {
                fragment.controlsView.setPlayedTime(fragment.retryAttempts);
            }

            // Set the play button to stop:
            fragment.controlsView.setPlayPause(false);
        }

        // Hide the controls:
        fragment.controlsShown = false;

        // Send the playback heartbeat:
        fragment.sendHeartbeat(-1);
    }

    @Override
    public void onPlaybackSeeked() {
    }

    @Override
    public void onPlaybackProgress(int playedTime, int duration) {
        // Update the last play position:
        fragment.retryLimit = playedTime;
        fragment.retryAttempts = duration;

        // Update the controls with the playback progress:
        if (fragment.controlsView != null) {
            // For live streams both values are sent as -1, so the bar shows no progress whatever
            // the player reports.
            if (fragment.live) {
                /**
                 * If this is a live stream, then tell the controls that we have no duration or position, forcing the view to remove progress.
                 */
                fragment.controlsView.setPlayedTime(-1);
                fragment.controlsView.setDuration(-1);

            } else {
                /**
                 * If this isn't a live stream, then tell the controls what the current playing time is, and how long the overall video is.
                 */
                fragment.controlsView.setPlayedTime(playedTime);
                fragment.controlsView.setDuration(duration);
            }
        }

        // Always check if an HDMI cable has been inserted:
        HdmiStatusObserver hdmiStatusObserver = HdmiStatusObserver.getInstance();
        // This runs on every progress tick. While HDMI is connected, the heartbeat and timeout
        // checks are skipped for that tick.
        if (hdmiStatusObserver.isConnected()) {
            PKPlayerFragment.pauseForHdmi(fragment);

        } else {
            // Send the heartbeat:
            if (fragment.heartbeat != null && fragment.lastHeartbeat != -1
                    && (System.currentTimeMillis() - fragment.lastHeartbeat) >= fragment.heartbeat.getInterval() && fragment.controlsShown) {
                // Sent only when an earlier heartbeat time exists (not -1), the interval has
                // passed and controlsShown is set. For example, with an interval of 30000 ms and
                // the last beat at 100000, it is sent on the first tick at or after 130000.
                fragment.sendHeartbeat(System.currentTimeMillis());
            }

            /**
             * Every time we receive at least one progress update, mark the time as the last play position:
             */
            if (fragment.lastPlayPosition == -1 && fragment.controlsShown) {
                // Recorded once, on the first tick with controlsShown set; -1 means not yet
                // recorded.
                fragment.lastPlayPosition = System.currentTimeMillis();
            }

            // Check for a playback timeout:
            if (fragment.lastPlayPosition > 0 && fragment.playbackTimeout > 0 && (System.currentTimeMillis() - fragment.lastPlayPosition) > fragment.playbackTimeout) {
                // Measured from that recorded tick; a zero or negative playbackTimeout turns the
                // check off. For example, recorded at 50000 with a timeout of 60000, it fires on
                // the first tick after 110000.
                PKPlayerFragment.onPlaybackTimedOut(fragment);
            }
        }
    }

    @Override
    public void onPlayerManagerError(QPError error) {
        new StringBuilder("onPlayerManagerError :: error = ").append(error);
        // Retries only while the player never reached prepared and fewer than three retries were
        // made, so at most three restarts happen before the error path.
        AppLogger.error();
        // Only retry playback if we failed to prepare the player, and have retry attempts:
        if (!fragment.playing && fragment.retryCount < 3) {
            // Increment the retry count:
            fragment.retryCount++;

            // Retry playback:
            fragment.playbackController.startPlayer(fragment.videoContainer);

        } else {
            // Reset everything:
            fragment.lastPlayPosition = -1;
            fragment.stopPlayback();

            // Close the player and show an error if required:
            Activity playerActivity = fragment.getActivity();
            // A null error, a finishing activity or a paused fragment means no dialog is shown.
            if (playerActivity != null && !playerActivity.isFinishing() && error != null) {
                // Show an error dialog if we have one and aren't paused:
                if (!fragment.paused) {
                    // Close the timeout dialog if we have one:
                    if (fragment.timeoutDialog != null && fragment.timeoutDialog.isShowing()) {
                        fragment.timeoutDialog.dismiss();
                    }
                    // Error code 1502 with this message shows a toast, waits one second, then ends
                    // this app's own process. getErrorMessage must be non-null to reach contains.
                    if (error.getErrorCode() == QPError.PL_MEDIA_PLAYER_ERROR && error.getErrorMessage().contains("The media player has experienced an error")) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(), "Sorry, NexPlayer error! we need restart APP in 1 second...", Toast.LENGTH_SHORT).show();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            // do nothing here
                        }
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    } else {
                        // Show the error dialog:
                        Activity activity = fragment.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            // The dialog is kept in timeoutDialog so that the next error can
                            // dismiss it before another is shown.
                            fragment.timeoutDialog = new ErrorDialogBuilder(activity)
                                    .setError(error)
                                    .setContent(fragment.content)
                                    .setPageEvent(PageViewEvent.ASSET_DETAILS)
                                    .build();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onContentInfoUpdated(StreamingInfo streamingInfo) {
    }

    @Override
    public void onScalingModeChanged(int scalingMode) {
    }

    @Override
    public void onClosedCaptionsChanged(boolean enabled, int channel) {
    }

    @Override
    public void onCuePointHit(List<CuePoint> list) {
        Activity activity = fragment.getActivity();
        if (!fragment.fullScreen && activity != null && !activity.isFinishing()) {
            // Cue points are handled only outside full screen and while the activity is still
            // live.
            PKPlayerFragment.handleCuePoints(fragment, list);
        }
    }

}
