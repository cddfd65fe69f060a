/*
 * The callback contract between the playlist parser and its consumers. The write methods report
 * what a media playlist holds. The filter methods let a consumer keep or drop variants and
 * renditions. Implementations in this package range from the no-op PlaylistParser, through
 * PlaylistWriter, which rebuilds text from these calls, to PlaylistMapper, which forwards them to
 * another filter.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import java.net.URL;

/**
 * Told by {@link HlsPlaylist2#parse(PlaylistFilter)} of everything it reads in a playlist, in the
 * order of the playlist; it may drop variants and renditions, and may write the playlist out
 * again.
 */
public interface PlaylistFilter {

    /** A playlist of about streamSize characters starts. */
    void startSegment(URL sourceUrl, int streamSize);

    /** A tag the parser does not handle itself. */
    void onTag(String tag);

    /** A leading segment of a live playlist was left out. */
    void onSegmentSkipped();

    void writeVersion(int version);

    void writeTargetDuration(int targetDuration);

    void writeMediaSequence(int sequenceNumber);

    /**
     * Carries both a numeric type and the tag text. PlaylistWriter writes only the text and
     * ignores the number.
     */
    void writePlaylistType(int type, String tag);

    void writeDiscontinuity();

    void writeEncryptionKey(EncryptionKey key);

    void writeMediaSegment(MediaSegment mediaSegment);

    /**
     * PlaylistWriter writes only the tag text and ignores the variant flag.
     */
    void writeEndList(boolean variant, String tag);

    /** Returns the variant to keep, or null to drop it. */
    HlsPlaylist2 filterVariant(HlsPlaylist2 variant);

    /** Returns the rendition to keep, or null to drop it. */
    HlsPlaylist2 filterMediaPlaylist(HlsPlaylist2 playlist);

    /** Summary of a media playlist: bandwidth, live or not, segment count and duration in seconds. */
    void onPlaylistInfo(int bandwidth, boolean live, int segmentCount, int duration);

    /** The playlist has been read to its end. */
    void endParse(HlsPlaylist2 playlist);

    /** Whether a parsed media playlist may stay in the cache. */
    boolean isCacheEnabled();
}
