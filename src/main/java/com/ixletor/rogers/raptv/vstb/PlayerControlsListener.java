/*
 * Callback contract from the player controls view to whatever drives playback: full screen,
 * seeking, skipping back, inactivity reset and play/pause.
 */
package com.ixletor.rogers.raptv.vstb;

public interface PlayerControlsListener {
    void enterFullScreen();
    void exitFullScreen();
    void seekTo(int position);
    void skipBackward();
    void resetInactivityTimer();
    void togglePlayback();
}
