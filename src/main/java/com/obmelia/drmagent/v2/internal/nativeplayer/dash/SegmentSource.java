/*
 * Turns a DASH track map into HLS playlists and builds each HLS segment on demand by downloading
 * the matching video and audio chunks and muxing them natively. applyManifest must run before the
 * playlist and segment methods, which read the track map, live flag and selected audio track it
 * sets. The master playlist lists tracks, the variant playlist lists video segments under paths
 * /index/representationId, and getSegmentForPath parses such a path back, loads the video segment
 * and every overlapping audio segment with their init chunks through a ChunkLoader, and calls
 * muxSegment. State from the previous segment request is kept so tracks that are no longer
 * selected can be released.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SegmentSource {

    private URL baseUrl;
    private Map<String, SegmentIndex> tracks;
    private boolean live;
    /**
     * Taken from the manifest; createVariantPlaylist uses it as the minimum target duration,
     * treating null as 0.
     */
    private Double bitrate;
    /**
     * Selected audio track; every master playlist entry, variant playlist and muxed segment pairs
     * the video with this track.
     */
    private SegmentIndex audioTrack;
    private long contentHandle;
    private SegmentState cache = new SegmentState();
    /**
     * End time of the last segment written to any variant playlist, kept across calls so a gap of
     * more than 1 ms before the next written segment adds a discontinuity; 0 means nothing was
     * written yet.
     */
    private double lastSegmentEnd;
    /**
     * Set by the player on a quality change; the next getSegmentForPath consumes and clears it.
     */
    public boolean switchPending;
    /**
     * Matches paths such as /12/video1, where group 1 is the segment index and group 2 the track
     * key.
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("/(\\d+)/(.+)");

    public SegmentSource(long contentHandle, URL baseUrl) {
        this.contentHandle = contentHandle;
        this.baseUrl = baseUrl;
    }

    /**
     * Keeps the previous audio selection if its representation id is still in the new map,
     * otherwise picks the first audio/mp4 track in iteration order; with no such track audioTrack
     * stays null.
     */
    public final void applyManifest(Manifest manifest) {
        this.tracks = manifest.tracks;
        this.live = manifest.live;
        this.bitrate = manifest.bitrate;

        if (this.audioTrack != null) {
            this.audioTrack = this.tracks.get(this.audioTrack.representationId);
        }
        if (this.audioTrack == null) {
            for (Map.Entry<String, SegmentIndex> trackEntry : this.tracks.entrySet()) {
                SegmentIndex track = trackEntry.getValue();
                if ("audio/mp4".equals(track.mimeType)) {
                    this.audioTrack = track;
                    return;
                }
            }
        }
    }

    public final void selectTrack(String name) {
        SegmentIndex track = this.tracks.get(name);
        if (track != null) {
            this.audioTrack = track;
        }
    }

    /**
     * With no quality levels every track, audio included, gets an entry; otherwise entries follow
     * the level list, each naming the first video/mp4 track whose width equals that level's bit
     * rate. Bandwidth is 10% above video plus audio width: 2000000 and 128000 give (int)(1.1 *
     * 2128000) = 2340800.
     */
    public final String buildMasterPlaylist(List<DRMContent.VideoQualityLevel> videoQualityLevelList) {
        StringBuilder playlist = new StringBuilder();
        playlist.append("#EXTM3U\n");

        if (videoQualityLevelList.size() == 0) {
            for (Map.Entry<String, SegmentIndex> trackEntry : this.tracks.entrySet()) {
                SegmentIndex track = trackEntry.getValue();
                int bWith = (int) (1.1 * (track.width + this.audioTrack.width));
                playlist.append(String.format("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=%d\n", bWith));
                playlist.append(String.format("/%s\n", trackEntry.getKey()));
            }
        } else {
            for (int i = 0; i < videoQualityLevelList.size(); i++) {
                for (Map.Entry<String, SegmentIndex> trackEntry : this.tracks.entrySet()) {
                    SegmentIndex track = trackEntry.getValue();
                    if (track.mimeType.compareTo("video/mp4") != 0) {
                        continue;
                    }
                    if(videoQualityLevelList.get(i).mBitRate == track.width) {
                        int bWith = (int) (1.1 * (track.width + this.audioTrack.width));
                        playlist.append(String.format("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=%d\n", bWith));
                        playlist.append(String.format("/%s\n", trackEntry.getKey()));
                        break;
                    }
                }
            }

        }
        return  playlist.toString();
    }

    /**
     * State of the most recent segment request: the tracks it used, the chunk list in mux order,
     * and the counts and sequences passed to muxSegment.
     */
    private static final class SegmentState {

        SegmentIndex videoTrack;
        SegmentIndex audioTrack;
        long sequence;
        long audioSequence;
        List<Chunk> chunks;
        int chunkCount;
        int audioChunkCount;
        int startIndex;
        int initialCount;
        ChunkLoader loader;
        double startTime;
    }

    /**
     * path is /key from the master playlist; an unknown key writes nothing to the filter.
     */
    public final void createVariantPlaylist(String path, PlaylistFilter playlist) {
        SegmentIndex videoTrack = this.tracks.get(path.substring(1, path.length()));
        if (videoTrack == null) {
            DRMUtilities.logError("dash.SegmentSource", "[createVariantPlaylist] unknown path id");
            return;
        }

        playlist.startSegment(baseUrl, 20 * 1000);
        // Target duration is the larger of the manifest value and the longest video segment,
        // rounded up: segments of 4.0 and 6.2 with no manifest value give 7.
        double targetDuration = this.bitrate == null ? 0. : this.bitrate;
        for (SegmentIndex.Segment segment : videoTrack.segments) {
            double duration = segment.durationTime * 1.0;
            if (duration > targetDuration) {
                targetDuration = duration;
            }
        }
        playlist.writeTargetDuration((int) Math.ceil(targetDuration));

        // Audio coverage from the first audio start to the last audio end bounds which video
        // segments are listed; an empty audio segment list throws here.
        SegmentIndex.Segment lastSegment = this.audioTrack.segments.get(this.audioTrack.segments.size() - 1);
        double lastAudioTime = lastSegment.startTime + lastSegment.durationTime;
        double firstAudioTime = this.audioTrack.segments.get(0).startTime;
        boolean firstSegment = true;

        MediaSegment segmentEntry = new MediaSegment(baseUrl);

        for (int i = 0; i < videoTrack.segments.size(); i++) {
            SegmentIndex.Segment segment = videoTrack.segments.get(i);
            // The 1 ms tolerance absorbs rounding in segment times, so a video segment that ends
            // exactly with the audio is kept.
            if (live && ((segment.startTime + segment.durationTime) - lastAudioTime) > 0.001) {
                // don't add segments without corresponding audio context to live playlists
                break;
            }
            if (firstAudioTime > segment.startTime + segment.durationTime) {
                // skip video segments that end before the first audio segment starts
                continue;
            }

            // Only live playlists carry a media sequence, taken from the first segment that passes
            // both filters.
            if (firstSegment && live) {
                playlist.writeMediaSequence((int) segment._sequence);
            }
            firstSegment = false;
            if (this.lastSegmentEnd != 0 && (segment.startTime - this.lastSegmentEnd) > 0.001) {
                playlist.writeDiscontinuity();
            }
            this.lastSegmentEnd = segment.startTime + segment.durationTime;

            // EXTINF carries the whole-second rounded duration, so 5.6 is written as 6.
            int duration = (int) Math.round(segment.durationTime);
            // The URI encodes position i in this track's segment list, not the segment sequence,
            // and getSegmentForPath indexes the same list.
            String mediaPath = "/" + Integer.toString(i) + "/" + videoTrack.representationId;
            segmentEntry.setTotalDuration((float) duration);

            segmentEntry.setTag("#EXTINF:" + duration + ",");
            try {
                segmentEntry.setUrl(new URL(baseUrl, mediaPath));
            } catch (MalformedURLException e) {
                // ignore, shouldn't happen here
            }
            segmentEntry.setLocation(mediaPath);
            segmentEntry.setSegmentNumber(i);
            playlist.writeMediaSegment(segmentEntry);
        }
        // Only on-demand playlists get the end marker; live ones stay open for refresh.
        if (!live) {
            playlist.writeEndList(true, "#EXT-X-ENDLIST");
        }
        playlist.endParse(null);
    }

    @Override
    protected void finalize() throws Throwable {
        if (this.cache.loader != null) {
            this.cache.loader.cancel();
        }
        super.finalize();
    }

    /**
     * Returns null for a malformed path or unknown track key; throws if a download fails or the
     * mux reports an error.
     */
    public final TSSegmentInfo getSegmentForPath(String path) {
        TSSegmentInfo segmentInfo = null;
        long startTime = System.currentTimeMillis();

        Matcher matcher = PATH_PATTERN.matcher(path);
        if (!matcher.matches()) {
            DRMUtilities.logError("dash.SegmentSource", "[getSegmentForPath] bad path format");
            return null;
        }
        int videoChunkIndex = Integer.parseInt(matcher.group(1));
        SegmentIndex videoTrack = this.tracks.get(matcher.group(2));
        if (videoTrack == null) {
            DRMUtilities.logError("dash.SegmentSource", "[getSegmentForPath] unknown video track id");
            return null;
        }

        SegmentIndex.Segment videoSegment = videoTrack.segments.get(videoChunkIndex);
        // A loader prepared for another track pair or start time is cancelled.
        if (this.cache.loader != null && (this.cache.audioTrack != this.audioTrack
                || this.cache.videoTrack != videoTrack || videoSegment.startTime != this.cache.startTime)) {
            this.cache.loader.cancel();
            this.cache.loader = null;
        }

        if (this.cache.loader == null) {
            // A track no longer selected has its data released with -1 before the cache switches
            // to the new pair.
            if (this.cache.audioTrack != null && this.cache.audioTrack != this.audioTrack) {
                this.cache.audioTrack.releaseBefore(-1);
            }
            if (this.cache.videoTrack != null && this.cache.videoTrack != videoTrack) {
                this.cache.videoTrack.releaseBefore(-1);
            }
            this.cache.audioTrack = this.audioTrack;
            this.cache.videoTrack = videoTrack;
            videoSegment = this.cache.videoTrack.segments.get(videoChunkIndex);
            this.cache.sequence = videoSegment.start;
            this.cache.startTime = videoSegment.startTime;
            // Chunk order is what muxSegment relies on: the video init chunk if any and the video
            // segment, counted by initialCount and chunkCount from startIndex 0, then the audio
            // init chunk if any and the audio segments.
            this.cache.chunks = new ArrayList<Chunk>();
            if (this.cache.videoTrack.initChunk != null) {
                this.cache.chunks.add(this.cache.videoTrack.initChunk);
            }
            this.cache.chunks.add(videoSegment);
            this.cache.startIndex = 0;
            this.cache.initialCount = this.cache.chunks.size();

            this.cache.chunkCount = this.cache.chunks.size();
            this.cache.audioChunkCount = 0;
            this.cache.audioSequence = 0;
            // Audio segments are taken when they overlap the video span: for video 10 to 14, audio
            // 8 to 10 is skipped, 12 to 14 is added, and 14 to 16 ends the scan.
            for (SegmentIndex.Segment segment : this.cache.audioTrack.segments) {
                if (segment.startTime + segment.durationTime <= videoSegment.startTime) {
                    continue;
                }
                if (segment.startTime >= videoSegment.startTime + videoSegment.durationTime) {
                    break;
                }
                // The audio init chunk is added once, before the first overlapping segment, and
                // counted in audioChunkCount; audioSequence is set only in that case.
                if (this.cache.audioChunkCount == 0 && this.cache.audioTrack.initChunk != null) {
                    this.cache.chunks.add(this.cache.audioTrack.initChunk);
                    this.cache.audioChunkCount++;
                    this.cache.audioSequence = segment.start;
                }
                this.cache.chunks.add(segment);
                this.cache.audioChunkCount++;
            }
            // With no overlapping audio the mux still runs with only the video chunks.
            if (this.cache.audioChunkCount == 0) {
                DRMUtilities.logError("dash.SegmentSource", "no audio chunks found for video fragment, expect mux problems");
                int index = 0;
                for (SegmentIndex.Segment segment : this.cache.audioTrack.segments) {
                    index++;
                }
            }
            HTTPConnectionHelper connectionHelper = DRMUtilities.connectionHelper;
            this.cache.loader = new ChunkLoader();
            // All chunk downloads start here in parallel; the wait happens below.
            this.cache.loader.loadChunks(this.cache.chunks);
        }

        ChunkLoader loader = this.cache.loader;
        // Taking the loader out of the cache means the next request always builds a fresh one.
        this.cache.loader = null;

        // Blocks until every chunk has downloaded and throws before muxing if any download failed.
        int loadTime = loader.waitFor();

        Chunk[] chunks = new Chunk[this.cache.chunks.size()];
        this.cache.chunks.toArray(chunks);

        segmentInfo = new TSSegmentInfo();
        // muxSegment writes its result into segmentInfo and returns 0 on success; other codes are
        // mapped below.
        int err = muxSegment(contentHandle, segmentInfo, chunks, this.cache.startIndex, this.cache.initialCount,
                this.cache.sequence, this.cache.chunkCount, this.cache.audioChunkCount, this.cache.audioSequence,
                videoChunkIndex);
        segmentInfo._videoBitRate = videoTrack.width;

        if (err != 0) {
            DRMUtilities.logDebug("dash.SegmentSource", "segment mux failed, err=%d", err);
            // -22 and -7 are thrown as policy and rights errors; any other code is also reported
            // to the native error callback.
            switch (err) {
                case -22:
                    throw new DRMAgentException("Policy check failed",
                            DRMError.POLICY_CHECK_FAILURE);
                case -7:
                    throw new DRMAgentException("No rights",
                            DRMError.NO_RIGHTS);
                default:
                    DRMAgentNativeBridge
                            .nativeErrorCallback(DRMError.SEGMENT_MUX_ERROR, baseUrl);
                    throw new DRMAgentException("Segment mux failed");
            }
        }

        // Throughput covers download and mux in bytes per second: 500000 bytes in 250 ms gives
        // 2000000.
        long timeSpent = System.currentTimeMillis() - startTime;
        if (timeSpent == 0) {
            segmentInfo._throughPut = 0;
        } else {
            segmentInfo._throughPut = segmentInfo._segmentSize * 1000 / (int) timeSpent;
        }

        DRMUtilities.logInfo("dash.SegmentSource", "MP4 mux ratio: " + (double) segmentInfo._segmentSize / loader.getBytesLoaded() + " , throughput = " + segmentInfo._throughPut + " bytes/sec, bitrate = " + segmentInfo._videoBitRate + " bps");
        double startTime1 = videoSegment.startTime;
        // releaseBefore gets -1 after a quality switch and this segment's start time otherwise.
        if (this.switchPending) {
            startTime1 = -1;
            this.switchPending = false;
        }
        this.cache.videoTrack.releaseBefore(startTime1);
        this.cache.audioTrack.releaseBefore(startTime1);

        return segmentInfo;
    }

    /**
     * initStart and initCount locate the video block at the head of chunks, videoChunkCount is its
     * length, and audioChunkCount counts the audio chunks that follow.
     */
    private static native int muxSegment(long contentHandle, TSSegmentInfo segmentInfo,
                                         Chunk[] chunks, int initStart, int initCount, long startSequence,
                                         int videoChunkCount, int audioChunkCount, long audioStartSequence, int mediaSequence);
}
