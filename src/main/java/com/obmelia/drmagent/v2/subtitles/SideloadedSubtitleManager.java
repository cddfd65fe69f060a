/*
 * Declares how caller-supplied subtitle tracks are added, either as a raw stream with a
 * millisecond synchronisation value or as ready-built Subtitle lists, then cleared per track and
 * queried.
 */
package com.obmelia.drmagent.v2.subtitles;

import com.obmelia.drmagent.v2.DRMContent;

import java.io.InputStream;
import java.util.List;

public interface SideloadedSubtitleManager {

    void addSubtitles(DRMContent.SubtitleTrack track, InputStream inputStream, long synchronisationMillis);

    void addSubtitles(DRMContent.SubtitleTrack track, List<Subtitle> subtitles);

    void clearSubtitles(DRMContent.SubtitleTrack track);


    boolean hasSideloadedSubtitleTracks();

}
