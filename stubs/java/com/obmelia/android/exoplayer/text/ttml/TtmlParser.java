/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the TTML subtitle parser.
 */
package com.obmelia.android.exoplayer.text.ttml;

import com.obmelia.android.exoplayer.text.SubtitleParser;

public final class TtmlParser implements SubtitleParser {
}
