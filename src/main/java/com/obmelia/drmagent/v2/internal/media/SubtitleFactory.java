/*
 * Turns each cue into one Subtitle, in the same order. Both ends are shifted by a common offset,
 * and every subtitle gets the same discardable flag. createSubtitles is an alias of create.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns parsed subtitle cues into the public Subtitle representation of a track.
 */
public final class SubtitleFactory {

    private SubtitleFactory() {
    }

    public static List<Subtitle> createSubtitles(String trackName, List<SubtitleParser2.SubtitleCue> cues, long offset, boolean discardable) {
        return create(trackName, cues, offset, discardable);
    }

    /**
     * The offset in milliseconds is added to each cue's begin and end; discardable subtitles are
     * dropped from the track once playback has passed them.
     */
    public static List<Subtitle> create(String trackName, List<SubtitleParser2.SubtitleCue> cues, long offset, boolean discardable) {
        final List<Subtitle> subtitles = new ArrayList<Subtitle>(cues.size());
        for (final SubtitleParser2.SubtitleCue cue : cues) {
            // For example, offset 10000 and a cue from 500 to 2500 give an interval from 10500 to
            // 12500. A negative offset shifts the cues earlier.
            final Subtitle subtitle = new Subtitle(new Interval(offset + cue.begin, offset + cue.end), cue.text);
            subtitle.setDiscardable(discardable);
            subtitles.add(subtitle);
        }
        return subtitles;
    }
}
