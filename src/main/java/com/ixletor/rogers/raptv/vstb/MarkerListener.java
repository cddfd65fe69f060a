package com.ixletor.rogers.raptv.vstb;

/**
 * Allows listening for content marker events.
 */
public interface MarkerListener {
    /**
     * Called with the marker positions on the SeekBar.
     *
     * @param markerPositions All the marker positions.
     */
    void onMarkersChanged(int[] markerPositions);
}
