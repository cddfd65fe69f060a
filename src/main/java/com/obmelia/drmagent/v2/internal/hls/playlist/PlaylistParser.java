/*
 * Maps filter calls onto five simpler hooks and ignores the rest, so a subclass that overrides
 * only onSegment sees every media segment and nothing else. The only state is whether the last
 * onPlaylistInfo reported a live playlist, which decides isCacheEnabled. Before any such call it
 * is false, so caching is allowed.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import java.net.URL;

/**
 * A {@link PlaylistFilter} that keeps everything and writes nothing. Subclasses override the
 * calls they need, or the simpler hooks: a playlist starts ({@link #onPlaylistStart}), an entry is
 * passed over ({@link #onEntry}), a segment is read ({@link #onSegment}), a playlist has been
 * read ({@link #onPlaylist}), a variant is kept or dropped ({@link #filterPlaylist}).
 */
public class PlaylistParser implements PlaylistFilter {
    private boolean live;

    public void onPlaylistStart(final URL url, final int count) {
    }

    public void onPlaylist(final HlsPlaylist2 playlist) {
    }

    public void onEntry() {
    }

    public void onSegment(final MediaSegment segment) {
    }

    public HlsPlaylist2 filterPlaylist(final HlsPlaylist2 playlist) {
        return playlist;
    }

    @Override
    public void startSegment(final URL sourceUrl, final int streamSize) {
        // streamSize becomes the count argument of onPlaylistStart.
        onPlaylistStart(sourceUrl, streamSize);
    }

    @Override
    public void onTag(final String tag) {
    }

    @Override
    public void onSegmentSkipped() {
        // onEntry fires only for a skipped segment.
        onEntry();
    }

    @Override
    public void writeVersion(final int version) {
    }

    @Override
    public void writeTargetDuration(final int targetDuration) {
    }

    @Override
    public void writeMediaSequence(final int sequenceNumber) {
    }

    @Override
    public void writePlaylistType(final int type, final String tag) {
    }

    @Override
    public void writeDiscontinuity() {
    }

    @Override
    public void writeEncryptionKey(final EncryptionKey key) {
    }

    @Override
    public void writeMediaSegment(final MediaSegment mediaSegment) {
        onSegment(mediaSegment);
    }

    @Override
    public void writeEndList(final boolean variant, final String tag) {
    }

    @Override
    public HlsPlaylist2 filterVariant(final HlsPlaylist2 variant) {
        // Variants go through filterPlaylist, but renditions do not. A subclass that wants to drop
        // renditions must override filterMediaPlaylist itself.
        return filterPlaylist(variant);
    }

    @Override
    public HlsPlaylist2 filterMediaPlaylist(final HlsPlaylist2 playlist) {
        return playlist;
    }

    @Override
    public void onPlaylistInfo(final int bandwidth, final boolean live, final int segmentCount, final int duration) {
        // Each call overwrites the flag, so when several playlists are reported, the last one
        // decides caching.
        this.live = live;
    }

    @Override
    public void endParse(final HlsPlaylist2 playlist) {
        onPlaylist(playlist);
    }

    /**
     * A live media playlist changes all the time, so it is not kept in the cache.
     */
    @Override
    public boolean isCacheEnabled() {
        return !this.live;
    }
}
