/*
 * Supplies media chunks for one SmoothStreaming track at a time, loaded through the given
 * DataSource. prepare() runs the track selector once, and the selector calls back fixedTrack for
 * each offered track. fixedTrack builds and caches a MediaFormat and a fragmented-MP4 extractor
 * under a packed element/track id, then appends a TrackInfo. After enable() picks a TrackInfo,
 * getChunkOperation works out the next chunk index from the queue or the playback position and
 * builds a ContainerMediaChunk around the cached extractor and format. When the manifest has a
 * protection element, every track shares one encryption box and every chunk carries DRM init data
 * for that scheme.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.mp4;

import android.net.Uri;
import android.util.SparseArray;

import com.obmelia.android.exoplayer.MediaFormat;
import com.obmelia.android.exoplayer.chunk.Chunk;
import com.obmelia.android.exoplayer.chunk.ChunkExtractorWrapper;
import com.obmelia.android.exoplayer.chunk.ChunkOperationHolder;
import com.obmelia.android.exoplayer.chunk.ChunkSource;
import com.obmelia.android.exoplayer.chunk.ContainerMediaChunk;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.chunk.FormatEvaluator;
import com.obmelia.android.exoplayer.chunk.MediaChunk;
import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.drm.DrmInitData.SchemeInitData;
import com.obmelia.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.obmelia.android.exoplayer.extractor.mp4.Track;
import com.obmelia.android.exoplayer.extractor.mp4.TrackEncryptionBox;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.ProtectionElement;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.TrackElement;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingTrackSelector;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.util.Assertions;
import com.obmelia.android.exoplayer.util.CodecSpecificDataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An {@link ChunkSource} for SmoothStreaming.
 */
public final class ManifestChunkSource implements ChunkSource, SmoothStreamingTrackSelector.Output {

    /**
     * One selectable track: the MediaFormat exposed to the player, the stream element it lives in,
     * and the manifest Format used to find its track element when building chunks. The constructor
     * always sets formatArray to null and startIndex/endIndex to -1, and the last two are passed
     * unchanged into every ContainerMediaChunk.
     */
    private static final class TrackInfo {

        public final MediaFormat format;
        private final int streamElementIndex;
        private final Format manifestFormat;
        private final Format[] formatArray;

        private final int startIndex;
        private final int endIndex;

        public TrackInfo(MediaFormat format, int streamElementIndex, Format manifestFormat) {
            this.format = format;
            this.streamElementIndex = streamElementIndex;
            this.manifestFormat = manifestFormat;
            this.formatArray = null;
            this.startIndex = -1;
            this.endIndex = -1;
        }
    }

    /**
     * Set by enable(). getChunkOperation dereferences it, so enable must run before any chunk is
     * requested.
     */
    private TrackInfo selectedTrack;
    private final SmoothStreamingManifest manifest;
    private final SmoothStreamingTrackSelector trackSelector;
    private final DataSource dataSource;
    private final FormatEvaluator.Evaluation evaluation;
    private final ArrayList<TrackInfo> tracks;

    /**
     * Keyed by packTrackId(element, track). fixedTrack fills this array and formats together, so
     * an id present in one is present in the other.
     */
    private final SparseArray<ChunkExtractorWrapper> extractors;
    private final SparseArray<MediaFormat> formats;
    /**
     * Both are null for an unprotected manifest. Otherwise the one-entry box array goes to every
     * Track, and the scheme map is attached to every chunk.
     */
    private final TrackEncryptionBox[] trackEncryptionBoxes;
    private final DrmInitData.Mapped drmInitData;

    private boolean prepared;
    private IOException fatalError;
    /**
     * The offset between the chunk index stored in a MediaChunk and the index within the current
     * stream element. It starts at 0 and nothing here changes it, so the two indices are equal.
     */
    private int baseChunkIndex;

    /**
     * @param manifest          The SmoothStreaming manifest to play from.
     * @param trackSelector     Selects tracks from the manifest to be used for playback.
     * @param dataSource        A {@link DataSource} suitable for loading the media data.
     */
    public ManifestChunkSource(SmoothStreamingManifest manifest, SmoothStreamingTrackSelector trackSelector, DataSource dataSource) {

        this.manifest = manifest;
        this.trackSelector = trackSelector;
        this.dataSource = dataSource;
        evaluation = new FormatEvaluator.Evaluation();
        tracks = new ArrayList<TrackInfo>();
        extractors = new SparseArray<ChunkExtractorWrapper>();
        formats = new SparseArray<MediaFormat>();

        // Set up the encryption data when the manifest is protected.
        ProtectionElement protectionElement = manifest.protectionElement;

        if (protectionElement != null) {
            trackEncryptionBoxes = new TrackEncryptionBox[1];
            // Marks the tracks as encrypted, with an initialization vector size of 8 and no
            // default key id.
            trackEncryptionBoxes[0] = new TrackEncryptionBox(true, 8, null);
            drmInitData = new DrmInitData.Mapped();
            // Maps the protection system UUID to the manifest's raw protection data under an MP4
            // mime type.
            drmInitData.put(protectionElement.uuid, new SchemeInitData("video/mp4", protectionElement.data));
        } else {
            trackEncryptionBoxes = null;
            drmInitData = null;
        }
    }

    @Override
    public void maybeThrowError() throws IOException {

        // Only the error captured by prepare() is rethrown here, and disable() clears it again.
        if (fatalError != null) {
            throw fatalError;
        }
    }

    @Override
    public boolean prepare() {
        // Selection runs only on the first call; later calls just report whether it failed. With
        // the selectors used in this package, all fixedTrack calls happen inside selectTracks, so
        // tracks is complete when this returns.
        if (!prepared) {
            prepared = true;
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
        // track indexes tracks in the order fixedTrack appended them. An index outside that range
        // makes ArrayList.get throw IndexOutOfBoundsException.
        return tracks.get(track).format;
    }

    @Override
    public void enable(int track) {
        selectedTrack = tracks.get(track);
    }

    @Override
    public void continueBuffering(long playbackPositionUs) {
        // For either kind of manifest this method changes no state.
        if (manifest.isLive) {

            if (fatalError != null)
                return;
        }
    }

    @Override
    public void getChunkOperation(List<? extends MediaChunk> queue, long playbackPositionUs, ChunkOperationHolder out) {

        // After a failed prepare, no chunk is offered.
        if (fatalError != null) {
            out.chunk = null;
            return;
        }

        // The evaluation is filled in directly: the whole queue is kept, and the format is always
        // the selected track's fixed manifest format. The trigger value 2 is stored on each chunk
        // built.
        evaluation.queueSize = queue.size();
        evaluation.format = selectedTrack.manifestFormat;
        evaluation.trigger = 2;

        Format selectedFormat = evaluation.format;

        out.queueSize = evaluation.queueSize;

        // No chunk is built when the selected track has no format. A pending chunk with the same
        // format and an unchanged queue size is kept as is. Any other pending chunk is dropped and
        // rebuilt below.
        if (selectedFormat == null) {
            out.chunk = null;
            return;
        } else if (out.queueSize == queue.size() && out.chunk != null && out.chunk.format.equals(selectedFormat)) {
            // We already have a chunk, and the evaluation hasn't changed.
            return;
        } else {
            out.chunk = null;
        }

        StreamElement currentElement = manifest.streamElements[selectedTrack.streamElementIndex];
        // With zero chunks, the index check below also fails, so no chunk is built.
        if (currentElement.chunkCount == 0) {
            out.endOfStream = true;
        }

        int chunkIndex;
        // The first chunk is located by playback time; after that, chunks follow in sequence from
        // the last queued one. Example: last queued chunk index 7 with baseChunkIndex 0 gives
        // chunkIndex 8.
        if (queue.isEmpty()) {
            chunkIndex = currentElement.getChunkIndex(playbackPositionUs);
        } else {
            // out.queueSize was copied from queue.size(), so this is the last queued chunk.
            MediaChunk previous = queue.get(out.queueSize - 1);
            chunkIndex = (previous.chunkIndex + 1) - baseChunkIndex;
        }

        if (chunkIndex < currentElement.chunkCount) {
            // The last chunk of the element gets an end time of -1; every other chunk ends at
            // start plus duration. Example: start 10,000,000 us plus duration 2,000,000 us gives
            // an end of 12,000,000 us.
            boolean lastChunk = chunkIndex == currentElement.chunkCount - 1;
            long chunkStartTimeUs = currentElement.getStartTimeUs(chunkIndex);
            long chunkEndTimeUs = lastChunk ? -1 : chunkStartTimeUs + currentElement.getChunkDurationUs(chunkIndex);

            int manifestTrackIndex;

            int absoluteChunkIndex = chunkIndex + baseChunkIndex;
            TrackElement[] trackElements = currentElement.tracks;
            // Finds the track element whose Format equals the selected one. Its position goes into
            // the request URI and into the packed extractor key.
            for (manifestTrackIndex = 0; manifestTrackIndex < trackElements.length; manifestTrackIndex++) {
                if (trackElements[manifestTrackIndex].format.equals(selectedFormat)) {
                    break;
                }
            }

            // Reached only when no track element of this stream matches the selected format.
            if (manifestTrackIndex == trackElements.length) {
                throw new IllegalStateException("Invalid format: " + selectedFormat);
            }

            int trackIndex = packTrackId(selectedTrack.streamElementIndex, manifestTrackIndex);
            Uri uri = currentElement.buildRequestUri(manifestTrackIndex, chunkIndex);
            // The extractor and format that fixedTrack cached for this element/track pair. The
            // same extractor instance serves every chunk of the track.
            ChunkExtractorWrapper extractorWrapper = extractors.get(trackIndex);

            // Position 0 and length -1 request the fragment from its start with no length limit.
            DataSpec dataSpec = new DataSpec(uri, 0, -1, (String) null);

            // The absolute chunk index is stored on the chunk so the next call continues from it.
            // drmInitData is null for unprotected content.
            out.chunk = new ContainerMediaChunk(dataSource, dataSpec, evaluation.trigger, selectedFormat, chunkStartTimeUs, chunkEndTimeUs,
                    absoluteChunkIndex, chunkStartTimeUs, extractorWrapper, formats.get(trackIndex), selectedTrack.startIndex,
                    selectedTrack.endIndex, drmInitData, true, -1);

        } else {
            // Past the last chunk, end of stream is reported and out.chunk stays null, since it
            // was cleared above.
            out.endOfStream = true;
        }
    }

    @Override
    public void onChunkLoadCompleted(Chunk chunk) {
        // Do nothing
    }

    @Override
    public void onChunkLoadError(Chunk chunk, Exception e) {
        // Do nothing
    }

    @Override
    public void disable(List<? extends MediaChunk> queue) {
        // Since prepared stays true, later prepare() calls do not rerun selection; with fatalError
        // cleared, they report success.
        evaluation.format = null;
        fatalError = null;
    }

    // TrackSelector.Output implementation.
    @Override
    public void adaptiveTrack(SmoothStreamingManifest manifest, int element, int[] trackIndices) {

        // Adaptive tracks are ignored; only fixed tracks are used.
    }

    /**
     * Called by the track selector once per offered track. The MediaFormat and extractor are built
     * only the first time an id appears, but a TrackInfo is appended on every call, so a repeated
     * call adds a second entry that shares the cached format.
     */
    @Override
    public void fixedTrack(SmoothStreamingManifest manifest, int element, int trackIndex) {

        // Configure a chunk extractor for outputting the fixed track.
        int trackId = packTrackId(element, trackIndex);
        MediaFormat mediaFormat = formats.get(trackId);
        if (mediaFormat == null) {
            int trackType;
            long durationUs = manifest.durationUs;
            StreamElement streamElement = manifest.streamElements[element];
            Format format = streamElement.tracks[trackIndex].format;

            byte[][] csd = streamElement.tracks[trackIndex].csd;
            switch (streamElement.type) {
            case StreamElement.TYPE_VIDEO:
                // The video format takes its codec data from the manifest track as is and uses the
                // manifest's overall duration.
                mediaFormat = MediaFormat.createVideoFormat(null, format.mimeType, format.bitrate, MediaFormat.NO_VALUE, durationUs, format.width,
                        format.height, Arrays.asList(csd));
                trackType = Track.TYPE_vide;
                break;

            case StreamElement.TYPE_AUDIO:
                List<byte[]> csdInit;
                // Audio without codec data gets an AAC AudioSpecificConfig built from the format's
                // sample rate and channel count, for example 48000 Hz with 2 channels.
                if (csd != null) {
                    csdInit = Arrays.asList(csd);
                } else {
                    csdInit = Collections.singletonList(CodecSpecificDataUtil
                            .buildAacAudioSpecificConfig(format.audioSamplingRate, format.audioChannels));
                }

                mediaFormat = MediaFormat.createAudioFormat(null, format.mimeType, format.bitrate, MediaFormat.NO_VALUE, durationUs, format.audioChannels,
                        format.audioSamplingRate, csdInit, format.language);
                trackType = Track.TYPE_soun;
                break;

            case StreamElement.TYPE_TEXT:
                mediaFormat = MediaFormat.createTextFormat(null, format.mimeType, format.bitrate, durationUs, format.language);
                trackType = Track.TYPE_text;
                break;

            default:
                throw new IllegalStateException("Invalid type: " + streamElement.type);
            }

            // Uses the stream element's timescale and the shared encryption boxes, which are null
            // when unprotected. The value 4 is passed only for video; other types get -1.
            Track track = new Track(trackIndex, trackType, streamElement.timescale, -1L, durationUs, mediaFormat, trackEncryptionBoxes,
                    trackType == Track.TYPE_vide ? 4 : -1, null, null);

            // Each track gets its own extractor, which is given this single track directly through
            // setTrack.
            FragmentedMp4Extractor trackExtractor = new FragmentedMp4Extractor(1);
            trackExtractor.setTrack(track);

            formats.put(trackId, mediaFormat);
            extractors.put(trackId, new ChunkExtractorWrapper(trackExtractor));
        }

        // Configure the format for the evaluator.
        Format format = manifest.streamElements[element].tracks[trackIndex].format;
        // The manifest Format stored here is what getChunkOperation later compares against the
        // track elements.
        tracks.add(new TrackInfo(mediaFormat, element, format));
    }

    /**
     * Packs stream element index and track index into a single integer.
     *
     * @param element The stream element index.
     * @param track   The track index.
     * @return The packed identifier.
     */
    private static int packTrackId(int element, int track) {
        // The state check rejects either index above 0x10000. Example: element 2 and track 3 pack
        // to (2 << 16) | 3 = 131075.
        Assertions.checkState(element <= 0x10000 && track <= 0x10000);
        return (element << 16) | track;
    }

}
