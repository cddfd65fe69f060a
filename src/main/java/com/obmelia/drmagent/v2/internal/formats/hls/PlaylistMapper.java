/*
 * Sits between the HLS playlist parser and a format's own filter. Every overridden parse event is
 * handled first by the inherited scrambler, which maps the URLs, and is then forwarded to the
 * optional callback, so both see the same sequence. The answers to Request, the rewritten bytes
 * and whether they may be cached, come from the inherited state. Playlist URLs pass through
 * resolve unchanged. keyRequired is only stored and returned here.
 */
package com.obmelia.drmagent.v2.internal.formats.hls;

import com.obmelia.drmagent.v2.internal.hls.playlist.EncryptionKey;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistScramblerCallback;
import com.obmelia.drmagent.v2.internal.hls.playlist.Request;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * Rewrites a playlist for the local proxy: every variant, rendition and segment URL is mapped to
 * a local path of the content, and the format's own callback (key information, variant filter)
 * is told of the playlist as well.
 */
public final class PlaylistMapper extends PlaylistScramblerCallback implements Request, HlsPlaylist2.UrlResolver {
    /**
     * May be null, so every forwarding override checks it. Only the events overridden in this
     * class reach it. Others, such as writeVersion, writeDiscontinuity or filterMediaPlaylist, are
     * handled by the superclass alone.
     */
    private final PlaylistFilter callback;
    /**
     * Stays false until setKeyRequired is called.
     */
    private boolean keyRequired;

    /**
     * @param contentId the content the mapped URLs belong to
     * @param callback  the format's callback, may be null
     */
    public PlaylistMapper(final UUID contentId, final PlaylistFilter callback) {
        super(contentId);
        this.callback = callback;
    }

    public PlaylistFilter getCallback() {
        return this.callback;
    }

    public void setKeyRequired(final boolean keyRequired) {
        this.keyRequired = keyRequired;
    }

    public boolean isKeyRequired() {
        return this.keyRequired;
    }

    public void setBandwidthMultiplier(final float multiplier) {
        // Passes the value straight to the inherited bandwidth scale. The mapper keeps no copy.
        setBandwidthScale(multiplier);
    }

    /**
     * Playlists are fetched from where they are.
     */
    @Override
    public URL resolve(final URL baseURL) throws MalformedURLException {
        return baseURL;
    }

    @Override
    public boolean isCacheable() {
        // Comes from the inherited isCacheEnabled, not from the callback's own answer.
        return isCacheEnabled();
    }

    @Override
    public byte[] getData() {
        // Returns the inherited getBytes. The callback plays no part in the served data.
        return getBytes();
    }

    @Override
    public void startSegment(final URL sourceUrl, final int streamSize) {
        // Each forwarding override calls the superclass before the callback. New overrides should
        // keep that order so the callback never runs ahead of the mapping.
        super.startSegment(sourceUrl, streamSize);
        if (this.callback != null) {
            this.callback.startSegment(sourceUrl, streamSize);
        }
    }

    @Override
    public void onTag(final String tag) {
        super.onTag(tag);
        if (this.callback != null) {
            this.callback.onTag(tag);
        }
    }

    @Override
    public void onSegmentSkipped() {
        super.onSegmentSkipped();
        if (this.callback != null) {
            this.callback.onSegmentSkipped();
        }
    }

    @Override
    public void writeEncryptionKey(final EncryptionKey key) {
        super.writeEncryptionKey(key);
        if (this.callback != null) {
            this.callback.writeEncryptionKey(key);
        }
    }

    @Override
    public void writeMediaSegment(final MediaSegment mediaSegment) {
        super.writeMediaSegment(mediaSegment);
        if (this.callback != null) {
            this.callback.writeMediaSegment(mediaSegment);
        }
    }

    /**
     * The callback decides first; a variant it drops is not written.
     */
    @Override
    public HlsPlaylist2 filterVariant(final HlsPlaylist2 variant) {
        // The callback only has a veto here. A null answer drops the variant, but a non-null
        // answer is discarded and the original variant goes on to the superclass, so a replacement
        // variant from the callback has no effect.
        if (this.callback != null && this.callback.filterVariant(variant) == null) {
            return null;
        }
        return super.filterVariant(variant);
    }

    @Override
    public void onPlaylistInfo(final int bandwidth, final boolean live, final int segmentCount, final int duration) {
        super.onPlaylistInfo(bandwidth, live, segmentCount, duration);
        if (this.callback != null) {
            this.callback.onPlaylistInfo(bandwidth, live, segmentCount, duration);
        }
    }

    @Override
    public void endParse(final HlsPlaylist2 playlist) {
        // The superclass sees the finished playlist first, then the callback.
        super.endParse(playlist);
        if (this.callback != null) {
            this.callback.endParse(playlist);
        }
    }
}
