/*
 * Forwards marker changes from the player to the fragment's controls view as cue points, and drops
 * them while that view is null.
 */
package com.ixletor.rogers.raptv.vstb;

final class CuePointsListener implements MarkerListener {
    final PKPlayerFragment fragment;

    CuePointsListener(PKPlayerFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onMarkersChanged(int[] cuePoints) {
        if (this.fragment.controlsView != null) {
            this.fragment.controlsView.setCuePoints(cuePoints);
        }
    }
}
