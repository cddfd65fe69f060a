/*
 * Builds the cached media description for an MP4 manifest backed by a Smooth Streaming client
 * manifest, and hands out the fetcher that downloads its parts. loadEntry walks the chunks of the
 * first video stream once. For each chunk it creates a video chunk whose single part names a .ts
 * file beside the manifest, an audio chunk with the same index, duration and cache name but no
 * parts, and one chunk per requested subtitle track whose part points at the matching text
 * fragment. openSession returns an Mp4FragmentFetcher bound to the same request, which performs
 * the actual retrieval.
 */
package com.obmelia.drmagent.v2.internal.cache.mp4;

import static com.obmelia.drmagent.v2.DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL;
import static com.obmelia.drmagent.v2.DRMContent.DEFAULT_AUDIO_TRACK;
import static com.obmelia.drmagent.v2.DRMContent.SINGLE_AUDIO_TRACK;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.isDetailLogging;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.logDebug;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager2.buildKey;
import static com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper.expandUrlTemplate;
import static java.lang.System.currentTimeMillis;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedAudioTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedChunk;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedSubtitleTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedVideoTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.PartTarget;
import com.obmelia.drmagent.v2.internal.download.CacheLookup;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper.SegmentListener;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.Chunk2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.QualityLevel;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.StreamIndex;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Mp4 loading helper that will be used to fill the cache manager with all segments that are related to the Mp4 playlist
 * that is passed to this helper.
 */
public final class Mp4CacheHelper extends CacheLookup {

    private static final String LOGGING_TAG = "MP4DownloadHelper";

    /**
     * The key comes from the manifest URI converted to a URL; a URI that cannot become a URL is
     * logged and rethrown as UNEXPECTED_CONTENT_ERROR. loadEntry, by contrast, keys the media info
     * by the client manifest's URL.
     */
    @Override
    protected final String buildCacheKey(final DownloadRequest request) {
        try {
            final String manifestUrl = ((Mp4Request) request).manifest.getURI().toURL().toString();
            return CacheManager2.cacheKey(manifestUrl);
        } catch (final MalformedURLException mfe) {
            DRMUtilities.logError(LOGGING_TAG, "Error while creating url:" + mfe.getMessage(), mfe);
            throw new DRMAgentException("Error handling URL: " + mfe.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR,
                mfe);
        }
    }

    @Override
    public final CachedMediaInfo loadEntry(final DownloadRequest request) throws IOException {
        try {
            final Mp4Request request2 = (Mp4Request) request;
            final MP4Manifest manifest = request2.manifest;
            // Only the first requested audio track counts, and an empty list throws here and is
            // wrapped by the catch at the end. The default and single-track placeholders are
            // replaced by the manifest's first audio track.
            final AudioTrack requestedTrack = request2.audioTracks.get(0);
            final AudioTrack audioTrack;
            if (requestedTrack.equals(DEFAULT_AUDIO_TRACK) || requestedTrack.equals(SINGLE_AUDIO_TRACK)) {
                audioTrack = manifest.getAudioTracks().get(0);
            } else {
                audioTrack = requestedTrack;
            }

            final SmoothStreamingManifest2 smooth = manifest.getClientManifest();

            final VideoQualityLevel requestedLevel = request2.videoQualityLevel;
            final VideoQualityLevel videoQualityLevel = AUDIO_ONLY_VIDEO_QUALITY_LEVEL;
            // Build the cached media info
            final CachedMediaInfo cachedMediaInfo =
                CacheManager2.createMediaInfo(CacheManager2.cacheKey(smooth.getUrl().toString()), smooth.getUrl());

            // Build the cached video track and add the segment(s)
            final StreamIndex videoStreamIndex = smooth.getFirstVideoStream();

            // Duration in seconds is total ticks over the timescale; for example, 600000000 ticks
            // at a timescale of 10000000 give 60. The float cast applies to the result of the
            // division, not to its operands.
            final CachedVideoTrack cachedVideoTrack =
                new CachedVideoTrack(request2.videoQualityLevel,
                    (float) (videoStreamIndex.getTotalTicks() / videoStreamIndex.getTimeScale()));
            cachedMediaInfo.setVideoTrack(cachedVideoTrack);

            // A single audio track is set for the entry; its chunks are added in the loop below
            // and carry no parts.
            final CachedAudioTrack cachedAudioTrack = new CachedAudioTrack(audioTrack);

            // Build the cached audio tracks and add the segment(s)
            cachedMediaInfo.setAudioTrack(cachedAudioTrack);

            // Build the cached subtitle tracks and add the segment(s)
            final Map<SubtitleTrack, CachedSubtitleTrack> cachedSubtitleTracks =
                new HashMap<SubtitleTrack, CachedSubtitleTrack>();

            // The map is attached while still empty and is filled during the chunk loop, so
            // subtitle tracks appear only once there is a video chunk to pair them with.
            cachedMediaInfo.setSubtitleTracks(cachedSubtitleTracks);

            final long start = currentTimeMillis();// timestamp for diagnostics

            // Starting building playlist chunk by chunk
            final List<Chunk2> allchunks = videoStreamIndex.getChunks();
            // Chunk numbering continues from the first chunk's own index; an empty chunk list
            // throws here and is wrapped by the catch at the end.
            int runningNumber = allchunks.get(0).getIndex();
            final double totalDuration = videoStreamIndex.getDurationSeconds();
            final double averageDuration = totalDuration / allchunks.size();
            final double targetDuration = 1.0 * videoStreamIndex.getMaxChunkSeconds();
            if (isDetailLogging()) {
                logDebug(LOGGING_TAG, "Total duration: " + totalDuration);
                logDebug(LOGGING_TAG, "Number of chunks: " + allchunks.size());
                logDebug(LOGGING_TAG, "Average Chunk Duration: " + averageDuration);
                logDebug(LOGGING_TAG, "Max Chunk Duration: " + videoStreamIndex.getMaxChunkSeconds());
                logDebug(LOGGING_TAG, "Target Duration: " + targetDuration);
            }
            // Rounded up to whole seconds and only logged; a longest chunk of 2.3 seconds gives 3.
            final int actualTargetDuration = (int) Math.ceil(targetDuration);
            logDebug(LOGGING_TAG, "Actual target duration: " + actualTargetDuration);
            System.currentTimeMillis();
            final Integer timeScale = videoStreamIndex.getTimeScale();

            // One pass over the video chunks drives every track, so video, audio and subtitle
            // chunks line up one to one by number and duration.
            for (final ListIterator<Chunk2> chunkIterator = allchunks.listIterator(); chunkIterator.hasNext();) {
                final Chunk2 chunk = chunkIterator.next();

                final long duration = chunk.getDuration();
                // Chunk numbers count from one above the first chunk's index: with a first index
                // of 0 the chunks become 1, 2, 3, and with 5 they become 6, 7, 8.
                final int runningNumberChunk = runningNumber / 1 + 1;
                // Per-chunk duration in seconds; 20000000 ticks at a timescale of 10000000 give
                // 2.0.
                final float runningDuration = (1.0f * duration) / timeScale;

                final AudioTrack firstAudioTrack = manifest.getAudioTracks().get(0);
                // The segment name joins the manifest file name, the first audio track's name, the
                // selected audio track's first bitrate, the first video stream's name, the
                // requested video bitrate and the chunk number, with %3D being the percent-encoded
                // equals sign. Mp4FragmentFetcher later hands this same target to the native
                // bridge.
                final String planeTarget =
                    manifest.getFileName() + "-" + firstAudioTrack.mName + "%3D"
                        + audioTrack.getAudioQualityLevels().get(0).mBitRate + "-"
                        + manifest.getClientManifest().getFirstVideoStream().getName() + "%3D"
                        + request2.videoQualityLevel.mBitRate + "-" + runningNumberChunk + ".ts";
                // Resolving against ./ places the segment in the manifest's directory, replacing
                // the last path element of the manifest URI.
                final URI target = manifest.getURI().resolve("./" + planeTarget);
                final String originUrl = "GET: " + target.toURL().toString();

                // The cache name comes from the manifest URL and the segment URL prefixed with
                // GET; the video, audio and subtitle chunks built in one iteration all take this
                // same name.
                final String mediaSegmentCacheName = buildKey(manifest.getURI().toURL().toString(), originUrl, null);
                logDebug(LOGGING_TAG,
                    "Media segment created: target: %s sequenceNumber: %d duration: %f cacheName: %s",
                    planeTarget, runningNumberChunk, runningDuration, mediaSegmentCacheName);

                final CachedMediaInfo.CachedChunk cachedVideoChunk =
                    new CachedMediaInfo.CachedChunk(cachedVideoTrack);
                cachedVideoChunk.complete = false;
                cachedVideoChunk.index = runningNumberChunk;
                cachedVideoChunk.duration = runningDuration;
                cachedVideoChunk.name = mediaSegmentCacheName;
                attachSegment(cachedVideoChunk, mediaSegmentCacheName, planeTarget);
                cachedVideoTrack.addChunk(cachedVideoChunk);

                // The audio chunk mirrors the video chunk's number, duration and name but has no
                // parts, so nothing is fetched for it on its own.
                final CachedChunk cachedAudioChunk = new CachedChunk(cachedAudioTrack);
                cachedAudioChunk.complete = false;
                cachedAudioChunk.index = runningNumberChunk;
                cachedAudioChunk.duration = runningDuration;
                cachedAudioChunk.name = mediaSegmentCacheName;
                cachedAudioChunk.parts = Collections.<PartTarget> emptyList();
                cachedAudioTrack.addChunk(cachedAudioChunk);

                // When including a subtitle variant, we create a subtitle playlist and include all segments
                if (request2.subtitleTracks != null)
                for (final SubtitleTrack track : request2.subtitleTracks) {

                    // Subtitle tracks are created on first use and reused for later chunks, keyed
                    // by the requested track.
                    CachedSubtitleTrack cachedSubtitleTrack = cachedSubtitleTracks.get(track);
                    if (cachedSubtitleTrack == null) {
                        cachedSubtitleTrack = new CachedSubtitleTrack(track);
                        cachedSubtitleTracks.put(track, cachedSubtitleTrack);
                    }

                    final CachedMediaInfo.CachedChunk cachedSubtitleChunk =
                        new CachedMediaInfo.CachedChunk(cachedSubtitleTrack);
                    cachedSubtitleChunk.complete = false;
                    cachedSubtitleChunk.index = runningNumberChunk;
                    cachedSubtitleChunk.duration = runningDuration;
                    cachedSubtitleChunk.name = mediaSegmentCacheName;

                    // The text stream is found by the subtitle track's name, and its first quality
                    // level feeds the URL template.
                    final StreamIndex textStreamIndex = smooth.findVideoStream(track.mName);

                    final QualityLevel audioQualityQualityLevels =
                        textStreamIndex.getQualityLevels().get(0);
                    final List<Chunk2> textChunks = textStreamIndex.getChunks();
                    // Force sync
                    final Chunk2 textChunk =
                        SmoothStreamingHelper.findChunkAt(textChunks, chunk.getStartTime());

                    // The fragment URL fills the stream's template with that quality level and
                    // with the start time and index of the text chunk found at the video chunk's
                    // start time, which keeps each subtitle chunk next to its video chunk.
                    final String url =
                        expandUrlTemplate(textStreamIndex.getUrl(), audioQualityQualityLevels,
                            textChunk.getStartTime(),
                            textChunk.getIndex());
                    attachSegment(cachedSubtitleChunk, mediaSegmentCacheName, url);

                    cachedSubtitleTrack.addChunk(cachedSubtitleChunk);
                }

                // Advanced once per video chunk, after every track's chunk for it has been built.
                runningNumber++;
            }

            // Remember how long processing took us
            DRMUtilities.logDebug(LOGGING_TAG, "Variant playlist generated in %d millisecond(s)",
                currentTimeMillis() - start);
            return cachedMediaInfo;
        } catch (final Exception e) {
            DRMUtilities.logError(LOGGING_TAG, "Error while preparing cached media info: " + e.getMessage(), e);
            throw new DRMAgentException("Error while preparing cached media info: " + e.getMessage(),
                DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }
    }

    /**
     * Replaces the chunk's parts with a new single-element list holding a plain PartTarget, not an
     * HttpPartTarget, for the given cache name and target. It is used for video and subtitle
     * chunks, which Mp4FragmentFetcher retrieves.
     */
    private static void attachSegment(final CachedChunk cachedAudioChunk, final String mediaSegmentCacheName,
        final String url) {
        final List<PartTarget> targets = new ArrayList<PartTarget>();
        final PartTarget audioPart = new PartTarget();
        audioPart.chunk = cachedAudioChunk;
        audioPart.cacheName = mediaSegmentCacheName;
        audioPart.target = url;
        targets.add(audioPart);
        cachedAudioChunk.parts = targets;
    }

    /**
     * The fetcher is bound to this request so that it can use the request's manifest and first
     * audio track.
     */
    @Override
    public final SegmentListener openSession(final DownloadRequest request) {
        return new Mp4FragmentFetcher((Mp4Request) request);
    }

}
