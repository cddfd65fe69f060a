/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a renderer that renders nothing, for an empty slot.
 */
package com.obmelia.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {
}
