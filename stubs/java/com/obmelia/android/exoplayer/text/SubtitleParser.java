/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * parses a subtitle format.
 */
package com.obmelia.android.exoplayer.text;

/**
 * Declares no methods, unlike ExoPlayer's parser with canParse and parse.
 */
public interface SubtitleParser {
}
