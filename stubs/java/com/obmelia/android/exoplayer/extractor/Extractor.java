/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * reads the samples of a container.
 */
package com.obmelia.android.exoplayer.extractor;

public interface Extractor {
}
