/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the chunk source of SmoothStreaming media: its tracks are those the
 * selector picks from the manifest, and its chunks are built from the stream elements.
 */
package com.obmelia.android.exoplayer.smoothstreaming;

import com.obmelia.android.exoplayer.MediaFormat;
import com.obmelia.android.exoplayer.chunk.Chunk;
import com.obmelia.android.exoplayer.chunk.ChunkOperationHolder;
import com.obmelia.android.exoplayer.chunk.ChunkSource;
import com.obmelia.android.exoplayer.chunk.ContainerMediaChunk;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.chunk.FormatEvaluator;
import com.obmelia.android.exoplayer.chunk.MediaChunk;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SmoothStreamingChunkSource implements ChunkSource, SmoothStreamingTrackSelector.Output {
    private final ManifestFetcher<SmoothStreamingManifest> manifestFetcher;
    private final SmoothStreamingTrackSelector trackSelector;
    private final DataSource dataSource;
    private final FormatEvaluator formatEvaluator;
    private final long liveEdgeLatencyMs;
    private final List<int[]> tracks = new ArrayList<int[]>();
    private final List<MediaFormat> formats = new ArrayList<MediaFormat>();
    private SmoothStreamingManifest manifest;
    private int[] enabledTrack;
    private IOException fatalError;

    public SmoothStreamingChunkSource(ManifestFetcher<SmoothStreamingManifest> manifestFetcher, SmoothStreamingTrackSelector trackSelector,
                                      DataSource dataSource, FormatEvaluator formatEvaluator, long liveEdgeLatencyMs) {
        this.manifestFetcher = manifestFetcher;
        this.trackSelector = trackSelector;
        this.dataSource = dataSource;
        this.formatEvaluator = formatEvaluator;
        this.liveEdgeLatencyMs = liveEdgeLatencyMs;
    }

    @Override
    public void maybeThrowError() throws IOException {
        if (fatalError != null) {
            throw fatalError;
        }
    }

    @Override
    public boolean prepare() {
        if (manifest == null) {
            manifest = manifestFetcher.getManifest();
            if (manifest == null) {
                return false;
            }
            try {
                trackSelector.selectTracks(manifest, this);
            } catch (IOException e) {
                fatalError = e;
            }
        }
        return fatalError == null;
    }

    @Override
    public int getTrackCount() {
        return tracks.size();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return formats.get(track);
    }

    @Override
    public void enable(int track) {
        enabledTrack = tracks.get(track);
    }

    @Override
    public void continueBuffering(long playbackPositionUs) {
    }

    @Override
    public void getChunkOperation(List<? extends MediaChunk> queue, long playbackPositionUs, ChunkOperationHolder out) {
        // Ignores the format evaluator, the live-edge latency and protection: each chunk is the
        // next index of the one fixed track, unlike ExoPlayer, which evaluates the format per
        // chunk for adaptive tracks.
        final SmoothStreamingManifest.StreamElement element = manifest.streamElements[enabledTrack[0]];
        if (element.chunkCount == 0) {
            out.endOfStream = true;
            return;
        }
        final int chunkIndex = queue.isEmpty() ? element.getChunkIndex(playbackPositionUs) : queue.get(queue.size() - 1).chunkIndex + 1;
        if (chunkIndex >= element.chunkCount) {
            out.endOfStream = true;
            return;
        }
        final Format format = element.tracks[enabledTrack[1]].format;
        final long startTimeUs = element.getStartTimeUs(chunkIndex);
        final long endTimeUs = startTimeUs + element.getChunkDurationUs(chunkIndex);
        final DataSpec dataSpec = new DataSpec(element.buildRequestUri(enabledTrack[1], chunkIndex), 0, -1, null);
        out.queueSize = queue.size();
        out.chunk = new ContainerMediaChunk(dataSource, dataSpec, 0, format, startTimeUs, endTimeUs, chunkIndex, startTimeUs, null,
                formats.get(tracks.indexOf(enabledTrack)), -1, -1, null, true, -1);
    }

    @Override
    public void onChunkLoadCompleted(Chunk chunk) {
    }

    @Override
    public void onChunkLoadError(Chunk chunk, Exception e) {
    }

    @Override
    public void disable(List<? extends MediaChunk> queue) {
        enabledTrack = null;
    }

    @Override
    public void adaptiveTrack(SmoothStreamingManifest manifest, int element, int[] trackIndices) {
    }

    @Override
    public void fixedTrack(SmoothStreamingManifest manifest, int element, int trackIndex) {
        final SmoothStreamingManifest.StreamElement streamElement = manifest.streamElements[element];
        final Format format = streamElement.tracks[trackIndex].format;
        final MediaFormat mediaFormat;
        switch (streamElement.type) {
            case SmoothStreamingManifest.StreamElement.TYPE_VIDEO:
                mediaFormat = MediaFormat.createVideoFormat(format.id, format.mimeType, format.bitrate, MediaFormat.NO_VALUE,
                        manifest.durationUs, format.width, format.height, null);
                break;
            case SmoothStreamingManifest.StreamElement.TYPE_AUDIO:
                mediaFormat = MediaFormat.createAudioFormat(format.id, format.mimeType, format.bitrate, MediaFormat.NO_VALUE,
                        manifest.durationUs, format.audioChannels, format.audioSamplingRate, null, streamElement.language);
                break;
            default:
                mediaFormat = MediaFormat.createTextFormat(format.id, format.mimeType, format.bitrate, manifest.durationUs,
                        streamElement.language);
                break;
        }
        tracks.add(new int[] {element, trackIndex});
        formats.add(mediaFormat);
    }
}
