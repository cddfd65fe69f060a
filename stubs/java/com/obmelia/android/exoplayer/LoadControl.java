/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * controls how much media the sources load ahead.
 */
package com.obmelia.android.exoplayer;

public interface LoadControl {
}
