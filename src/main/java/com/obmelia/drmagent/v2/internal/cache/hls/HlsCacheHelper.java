/*
 * Turns an HLS playlist request into a cached media description that lists every segment to fetch,
 * and supplies the HTTP fetcher that downloads them. loadEntry picks the media playlist to use. It
 * then passes that playlist and the selected audio and subtitle renditions through addSegments,
 * which parses each one and turns every parsed segment into a chunk with one HTTP part. The entry
 * key from buildCacheKey and the media info key in loadEntry come from the same playlist URL, so a
 * lookup and a load for one request agree.
 */
package com.obmelia.drmagent.v2.internal.cache.hls;

import static com.obmelia.drmagent.v2.DRMContent.SINGLE_AUDIO_TRACK;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager2.cacheKey;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedAudioTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedChunk;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedSubtitleTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedVideoTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.HttpPartTarget;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.PartTarget;
import com.obmelia.drmagent.v2.internal.download.CacheLookup;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper.SegmentListener;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.download.HttpFragmentFetcher;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * HLS loading helper that will be used to fill the cache manager with all segments that are related to the
 * HLS playlist that is passed to this helper.
 */
public final class HlsCacheHelper extends CacheLookup {

    /**
     * Keys the entry by the URL of the playlist held in the request, the same string loadEntry
     * passes to cacheKey, so lookups and loads for one request resolve to the same entry.
     */
    @Override
    protected final String buildCacheKey(final DownloadRequest request) {
        return cacheKey(((HlsRequest) request).variant.getUrl().toString());
    }

    @Override
    public final CachedMediaInfo loadEntry(final DownloadRequest request) throws IOException {
        final HlsRequest playRequest = (HlsRequest) request;
        final HlsPlaylist2 playlist = playRequest.variant;
        final URL url = playlist.getUrl();
        final String cacheKey = cacheKey(url.toString());

        // We ensure we have a variant playlist
        final HlsPlaylist2 variant;
        // A playlist flagged as variant is already a media playlist and is used directly;
        // otherwise it is treated as a master, and the variant matching the requested quality
        // level is looked up, which may yield null.
        if (playlist.variant) {
            variant = playlist;
        } else {
            variant = playlist.findVariantByLevel(playRequest.videoQualityLevel);
        }

        // We check that we have indeed a variant
        if (variant == null) {
            throw new DRMAgentException("Variant playlist to prepare for offline download is not found",
                DRMError.INVALID_PARAMETER);
        }

        // Build the cached media info
        final CachedMediaInfo cachedMediaInfo = CacheManager2.createMediaInfo(cacheKey, url);

        // Build the cached video track and add the segment(s)
        final CachedVideoTrack cachedVideoTrack =
            new CachedVideoTrack(variant.getQualityLevel(), variant.getTotalDuration());
        // url is the requested playlist's URL, not the variant's, so every segment key of this
        // entry, for video, audio and subtitles alike, is scoped by that one URL.
        addSegments(url, variant, cachedVideoTrack);
        cachedMediaInfo.setVideoTrack(cachedVideoTrack);

        // Build the cached audio tracks and add the segment(s)
        final Map<AudioTrack, CachedAudioTrack> cachedAudioTracks = new HashMap<AudioTrack, CachedAudioTrack>();
        // Audio renditions are only looked up on a master playlist with renditions, so a request
        // that names a media playlist directly gets no per-track audio here; requested tracks
        // without a matching rendition are skipped without error.
        if (!playlist.variant && playlist.hasRenditions()) {
            for (final AudioTrack track : playRequest.audioTracks) {
                final HlsPlaylist2 aPlaylist =
                    playlist.findAudioVariant(playRequest.videoQualityLevel, track);

                // Ensure we get a valid result
                if (aPlaylist != null) {
                    final CachedAudioTrack cachedAudioTrack = new CachedAudioTrack(aPlaylist.getAudioTrack());
                    addSegments(url, aPlaylist, cachedAudioTrack);
                    cachedAudioTracks.put(track, cachedAudioTrack);
                }
            }
        }

        // Check that there is no empty list
        if (cachedAudioTracks.isEmpty()) {
            // When no rendition was found, a single placeholder track with no chunks keeps the
            // audio map non-empty; a variant-only request that names two audio tracks still ends
            // up with just this one entry.
            cachedAudioTracks.put(SINGLE_AUDIO_TRACK, new CachedAudioTrack(SINGLE_AUDIO_TRACK));
        }
        cachedMediaInfo.setAudioTracks(cachedAudioTracks);

        // Build the cached subtitle tracks and add the segment(s)
        final Map<SubtitleTrack, CachedSubtitleTrack> cachedSubtitleTracks =
            buildSubtitleTracks(url, playlist, playRequest);
        cachedMediaInfo.setSubtitleTracks(cachedSubtitleTracks);
        return cachedMediaInfo;
    }

    /**
     * Returns an immutable empty map when the request's subtitle list is null, and a mutable empty
     * map when the playlist is not a master with renditions. Otherwise it returns one entry per
     * requested track whose rendition exists, keyed by the requested track.
     */
    private static Map<SubtitleTrack, CachedSubtitleTrack> buildSubtitleTracks(final URL playlistUrl,
        final HlsPlaylist2 playlist, final HlsRequest playRequest) {
        final Map<SubtitleTrack, CachedSubtitleTrack> cachedSubtitleTracks;

        // Null is a special value not to download subtitle tracks at all
        if (playRequest.subtitleTracks == null) {
            cachedSubtitleTracks = Collections.emptyMap();
        } else {
            cachedSubtitleTracks = new HashMap<SubtitleTrack, CachedSubtitleTrack>();

            // No need to check subtitle tracks unless there are renditions in this playlist. Master playlist only!
            if (!playlist.variant && playlist.hasRenditions()) {
                for (final SubtitleTrack track : playRequest.subtitleTracks) {
                    final VideoQualityLevel vql = playRequest.videoQualityLevel;
                    final HlsPlaylist2 sPlaylist = playlist.findSubtitleVariant(track);

                    if (sPlaylist != null) {
                        final CachedSubtitleTrack cachedTrack = new CachedSubtitleTrack(track);
                        addSegments(playlistUrl, sPlaylist, cachedTrack);
                        cachedSubtitleTracks.put(track, cachedTrack);
                    }
                }
            }
        }
        return cachedSubtitleTracks;
    }

    /**
     * Parses the playlist and appends one chunk per segment to track, in playlist order. A
     * DRMAgentException from parsing passes through unchanged; any other exception is wrapped as
     * UNEXPECTED_CONTENT_ERROR, keeping its message.
     */
    private static void addSegments(final URL playlistUrl, final HlsPlaylist2 playlist, final CachedTrack track) {
        // Parse ! (without listener, we do not require the segment listener)
        try {
            playlist.parseNoListener();
        } catch (final DRMAgentException dae) {
            throw dae;
        } catch (final Exception e) {
            throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }
        for (final MediaSegment segment : playlist.getSegments()) {
            final CachedChunk mRc = new CachedMediaInfo.CachedChunk(track);

            // Build the "part" object
            final String url = segment.getSourceUrl().toString();
            // Byte-range segments can share one file, so the range start is appended to keep their
            // keys distinct: a segment at seg.ts whose range starts at 1000 gets the target
            // seg.ts@1000, while part.target below stays the bare URL.
            String target = url;
            if (segment.hasByteRange()) {
                target += "@" + segment.getByteRangeStart();
            }
            segment.getSegmentNumber();
            final String cacheKey = cacheKeyFor(playlistUrl, target);
            // Fill in the fields
            mRc.name = cacheKey;
            final HttpPartTarget part = new HttpPartTarget();
            part.chunk = mRc;
            part.target = url;
            part.cacheName = mRc.name;
            // Offset and length are set only for byte-range segments; HttpFragmentFetcher sends
            // them as a range when the part reports itself valid.
            if (segment.hasByteRange()) {
                part.index = (int) segment.getByteRangeStart();
                part.length = (int) segment.getByteRangeLength();
            }
            // Every HLS chunk built here carries exactly one part, pointing at the segment's own
            // URL.
            mRc.parts = Arrays.asList((PartTarget) part);
            mRc.duration = segment.getTotalDuration();
            mRc.index = segment.getSegmentNumber();

            // Note that we add it
            track.addChunk(mRc);

        }
    }

    /**
     * A new fetcher is returned for each session; it holds no per-request fields, so the request
     * is not needed to build it.
     */
    @Override
    public final SegmentListener openSession(final DownloadRequest request) {
        return new HttpFragmentFetcher();
    }

}
