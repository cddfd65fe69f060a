/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the text renderer: cues go to the text renderer on its looper.
 */
package com.obmelia.android.exoplayer.text;

import android.os.Looper;

import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.SampleSourceTrackRenderer;

public final class TextTrackRenderer extends SampleSourceTrackRenderer {
    private final TextRenderer textRenderer;
    private final Looper textRendererLooper;
    private final SubtitleParser[] subtitleParsers;

    /**
     * Only stores its arguments, so onCues is never called; ExoPlayer's renderer parses samples
     * and posts cues to the text renderer on its looper.
     */
    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper, SubtitleParser... subtitleParsers) {
        super(source);
        this.textRenderer = textRenderer;
        this.textRendererLooper = textRendererLooper;
        this.subtitleParsers = subtitleParsers;
    }
}
