/*
 * Builds playlist text in a StringBuilder, one line per call with a newline after each, and hands
 * it out as a String or as UTF-8 bytes. As a filter, it rebuilds the playlist from parse events.
 * startSegment reopens the buffer, and tags, keys, segments, variants and renditions are written
 * in the order they arrive. When used directly, open must come first, or the text will lack the
 * #EXTM3U header.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import java.net.URL;
import java.nio.charset.Charset;

/**
 * Writes an HLS playlist as text: either filled by a parse or a generator as a
 * {@link PlaylistFilter}, or written line by line (open, version, renditions, variants).
 */
public final class PlaylistWriter extends PlaylistParser {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Starts empty, so anything written before open has no header. open replaces the builder.
     */
    private StringBuilder output = new StringBuilder();
    private URL url;

    /**
     * Starts a new playlist, dropping anything written before.
     */
    public void open(final URL url, final int sizeHint) {
        this.url = url;
        // The size hint only sets the starting capacity. Math.max keeps it at least 16, so a zero
        // or negative hint, which would make the StringBuilder constructor throw, is safe to pass.
        this.output = new StringBuilder(Math.max(sizeHint, 16));
        line("#EXTM3U");
    }

    public URL getUrl() {
        return this.url;
    }

    public void setVersion(final int version) {
        // Writes at once, so calling it straight after open keeps the version line next to the
        // header.
        writeVersion(version);
    }

    /** Writes the tag line of a rendition (EXT-X-MEDIA). */
    public void writeRendition(final HlsPlaylist2 rendition) {
        line(rendition.tagLine);
    }

    /** Writes the tag line of a variant (EXT-X-STREAM-INF) followed by its URI. */
    public void writeVariant(final HlsPlaylist2 variant) {
        line(variant.tagLine);
        // The URI line has to come right after its tag line, because a variant's URI is the line
        // that follows EXT-X-STREAM-INF.
        line(variant.getUriString());
    }

    public byte[] toBytes() {
        // Always UTF-8, whatever the platform's default charset.
        return this.output.toString().getBytes(UTF8);
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    @Override
    public String toString() {
        return this.output.toString();
    }

    @Override
    public void startSegment(final URL sourceUrl, final int streamSize) {
        // Each parse starts a fresh buffer, so one writer can be reused for several playlists, but
        // the text of the previous playlist is lost.
        open(sourceUrl, streamSize);
        super.startSegment(sourceUrl, streamSize);
    }

    @Override
    public void onTag(final String tag) {
        line(tag);
    }

    @Override
    public void writeVersion(final int version) {
        line("#EXT-X-VERSION:" + version);
    }

    @Override
    public void writeTargetDuration(final int targetDuration) {
        line("#EXT-X-TARGETDURATION:" + targetDuration);
    }

    @Override
    public void writeMediaSequence(final int sequenceNumber) {
        line("#EXT-X-MEDIA-SEQUENCE:" + sequenceNumber);
    }

    @Override
    public void writePlaylistType(final int type, final String tag) {
        line(tag);
    }

    @Override
    public void writeDiscontinuity() {
        line("#EXT-X-DISCONTINUITY");
    }

    @Override
    public void writeEncryptionKey(final EncryptionKey key) {
        // For example, method AES-128, URI k and IV 0x1 give
        // #EXT-X-KEY:METHOD=AES-128,URI="k",IV=0x1. The URI is quoted and the IV is not.
        final StringBuilder tag = new StringBuilder("#EXT-X-KEY:METHOD=").append(key.getMethod());

        if (key.getUri() != null) {
            tag.append(",URI=\"").append(key.getUri()).append('"');
        }

        if (key.getIv() != null) {
            tag.append(",IV=").append(key.getIv());
        }

        line(tag.toString());
    }

    /**
     * Writes the segment's EXTINF tag, its byte range if it has one, and its location.
     */
    @Override
    public void writeMediaSegment(final MediaSegment mediaSegment) {
        line(mediaSegment.getTag());

        if (mediaSegment.hasByteRange()) {
            // The byte range is written as length@offset. For example, length 1000 at offset 500
            // gives #EXT-X-BYTERANGE:1000@500.
            line("#EXT-X-BYTERANGE:" + mediaSegment.getByteRangeLength() + "@" + mediaSegment.getByteRangeStart());
        }

        line(mediaSegment.getLocation());
        // The segment's lines are already written when the inherited onSegment hook runs.
        super.writeMediaSegment(mediaSegment);
    }

    @Override
    public void writeEndList(final boolean variant, final String tag) {
        line(tag);
    }

    @Override
    public HlsPlaylist2 filterVariant(final HlsPlaylist2 variant) {
        writeVariant(variant);
        return super.filterVariant(variant);
    }

    @Override
    public HlsPlaylist2 filterMediaPlaylist(final HlsPlaylist2 playlist) {
        writeRendition(playlist);
        return super.filterMediaPlaylist(playlist);
    }

    private void line(final String text) {
        // A null tag or URI writes nothing at all, instead of the word null.
        if (text != null) {
            this.output.append(text).append('\n');
        }
    }
}
