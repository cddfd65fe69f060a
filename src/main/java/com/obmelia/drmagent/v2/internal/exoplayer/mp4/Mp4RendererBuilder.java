/*
 * Builds the track renderers for a session and passes them to the callback from performStart.
 * Plain MP4 content plays straight from its original URI through an extractor sample source that
 * feeds the video and audio renderers. Other content has its MP4 manifest converted to a
 * SmoothStreaming manifest. Video, audio and, when subtitles aren't sideloaded, text each get
 * their own Mp4DataSource, ManifestChunkSource and ChunkSampleSource, all sharing the load control
 * and handler. Video tracks too large for the device's H.264 decoder are filtered out first, and
 * protected manifests get an OfflineDrmSessionManager shared by the video and audio renderers.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.mp4;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecUtil;
import com.obmelia.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.audio.AudioCapabilities;
import com.obmelia.android.exoplayer.chunk.ChunkSampleSource;
import com.obmelia.android.exoplayer.extractor.Extractor;
import com.obmelia.android.exoplayer.extractor.ExtractorSampleSource;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.TrackElement;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingTrackSelector;
import com.obmelia.android.exoplayer.text.SubtitleParser;
import com.obmelia.android.exoplayer.text.TextTrackRenderer;
import com.obmelia.android.exoplayer.upstream.DefaultAllocator;
import com.obmelia.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DefaultUriDataSource;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.BaseSessionStarter;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerCodecFacade;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerDelegate;
import com.obmelia.drmagent.v2.internal.exoplayer.OfflineDrmSessionManager;
import com.obmelia.drmagent.v2.internal.exoplayer.SessionAudioRenderer;
import com.obmelia.drmagent.v2.internal.exoplayer.renderer.SmoothStreamingManifestBuilder;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds the renderers for MP4 content.
 */
public final class Mp4RendererBuilder extends BaseSessionStarter implements ExoplayerDelegate.SessionOpener {

    private static String tag;

    /**
     * Shared by every ChunkSampleSource built in the fragmented branch.
     */
    private LoadControl loadControl;
    private final Context context;

    static {
        tag = "MP4RendererBuilder";
    }

    /**
     * Constructor
     * 
     * @param context Reference to the Android context
     * @param drmContent Reference to a valid, loaded and initialized instance of {@link DRMContentImpl}
     * @param loadControl Reference to the playback controller
     */
    public Mp4RendererBuilder(Context context, DRMContentImpl drmContent, LoadControl loadControl) {

        super(drmContent, null);

        this.loadControl = loadControl;
        this.context = context;
    }

    @Override
    protected final void performStart() {

        // delegate, content and callback are inherited fields. The handler receives source and
        // renderer events.
        Handler h = delegate.getHandler();

        TrackRenderer[] renderers;
        if (content.getDRMContentFormat() == DRMContentFormat.MP4) {

            // Uses a 64 KiB allocation unit and a 10 MiB (10485760-byte) buffer for the extractor
            // source. The extractor array is passed empty.
            DefaultAllocator mp4Allocator = new DefaultAllocator(65536);
            DefaultBandwidthMeter mp4BandwidthMeter = new DefaultBandwidthMeter(h, null);
            DefaultUriDataSource mp4DataSource = new DefaultUriDataSource(context, mp4BandwidthMeter, DRMUtilities.getUserAgent());
            ExtractorSampleSource source = new ExtractorSampleSource(Uri.parse(content.getOriginalContentURI().toString()), mp4DataSource, mp4Allocator,
                    10485760, new Extractor[] {});

            // Set up video renderer.
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, source,
                    MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, h, delegate, 50);

            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(source, null, true, h, delegate,
                    AudioCapabilities.getCapabilities(context));

            // Three slots, with the text slot left null to match the layout of the fragmented
            // branch.
            renderers = new TrackRenderer[3];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;

            callback.onSessionReady(null, renderers);

        } else {

            final MP4Manifest mp4Manifest = content.getMP4Manifest();
            // The quality-level list holds the single level returned by
            // SmoothStreamingHelper.selectLowestQualityLevel, or is empty when the client manifest
            // has no streams.
            SmoothStreamingManifest smoothStreamingManifest = SmoothStreamingManifestBuilder.buildManifest(false, mp4Manifest.getClientManifest(),
                    mp4Manifest.getClientManifest().hasNoStreams() ? Collections.emptyList()
                            : Arrays.asList( SmoothStreamingHelper.selectLowestQualityLevel(mp4Manifest.getClientManifest())));

            // Build the video renderer.
            int maxAllowedFrameSize = 0;
            // If the decoder query fails, maxAllowedFrameSize stays 0. Every video track then
            // fails the size check, and only the lowest-bitrate fallback is kept.
            try {
                maxAllowedFrameSize = MediaCodecUtil.maxH264DecodableFrameSize();
            } catch (MediaCodecUtil.DecoderQueryException e) {
                e.printStackTrace();
            }

            final List<Pair<Integer, Integer>> trackList = new ArrayList<Pair<Integer, Integer>>();
            int videoTrackNumber = -1;
            // Only the first video stream element is examined; later ones are skipped through the
            // videoTrackNumber check.
            for (int i = 0 ; i < smoothStreamingManifest.streamElements.length; i++) {

                if (videoTrackNumber != -1 || smoothStreamingManifest.streamElements[i].type != StreamElement.TYPE_VIDEO) {
                    continue;
                }

                videoTrackNumber = i;

                StreamElement videoElement = smoothStreamingManifest.streamElements[i];
                Pair<Integer, Integer> minBitrateTrack = null;
                TrackElement min = null;
                for (int j = 0; j < videoElement.tracks.length; j++) {

                    final TrackElement track = videoElement.tracks[j];
                    // Tracks the lowest-bitrate track across all tracks, dropped ones included, as
                    // a fallback.
                    if (min == null || track.format.bitrate < min.format.bitrate) {
                        min = track;
                        minBitrateTrack = new Pair<Integer, Integer>(i, j);
                    }

                    // Example: a 1920x1080 track has 2,073,600 pixels and is kept only if the
                    // decoder reports at least that frame size.
                    if (track.format.width * track.format.height <= maxAllowedFrameSize) {
                        trackList.add(new Pair<Integer, Integer>(i, j));
                        continue;
                    }

                    DRMUtilities.logWarning(tag, "Resolution of track %d (bitrate %d) is too big for device, dropping", j, track.format.bitrate);
                }

                // When every track was dropped, the lowest-bitrate one is kept anyway.
                if (trackList.isEmpty()) {
                    trackList.add(minBitrateTrack);
                }
            }

            OfflineDrmSessionManager drmSessionManager = null;
            // Without a protection element, both renderers receive a null DRM session manager.
            if (smoothStreamingManifest.protectionElement != null) {
                drmSessionManager = new OfflineDrmSessionManager();
            }

            // Build the video renderer.
            Mp4DataSource videoDataSource = new Mp4DataSource(content);
            ManifestChunkSource videoChunkSource = new ManifestChunkSource(smoothStreamingManifest,
            // Only the first selected video track is streamed
                    new SmoothStreamingTrackSelector() {

                        @Override
                        public void selectTracks(SmoothStreamingManifest mf, Output output) throws IOException {
                            // trackList is empty when the manifest has no video element; then no
                            // track is offered.
                            if (!trackList.isEmpty()) {
                                // The track offered is the earliest one in manifest order that
                                // passed the size check, which need not be the lowest bitrate.
                                output.fixedTrack(mf, trackList.get(0).first, trackList.get(0).second);
                            }

                        }
                    }, videoDataSource);
            // A 12.5 MiB (13107200-byte) buffer contribution for video. The last argument is 0
            // here, 1 for audio and 2 for text.
            ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl, 13107200, h,
                    delegate, 0);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource,
                    MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, drmSessionManager, true, h, delegate, 50);
            videoRenderer.setMediaCodecFacade(new ExoplayerCodecFacade(content));

            // Build the audio renderer.
            Mp4DataSource audioDataSource = new Mp4DataSource(content);
            // Audio offers every track of every audio stream element as a fixed track, unlike
            // video's single selected track.
            ManifestChunkSource audioChunkSource = new ManifestChunkSource(smoothStreamingManifest, new TypeTrackSelector(StreamElement.TYPE_AUDIO),
                    audioDataSource);
            ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl, 3932160, h,
                    delegate, 1);

            MediaCodecAudioTrackRenderer audioRenderer = new SessionAudioRenderer(audioSampleSource, drmSessionManager, h, delegate,
                    AudioCapabilities.getCapabilities(context));
            // The session id is read from the delegate's getVideoTrackIndex, the getter matching
            // the setter SessionAudioRenderer calls when a session id is reported. The aux effect
            // id comes from getAudioTrackIndex.
            audioRenderer.setAudioSessionId(delegate.getVideoTrackIndex());
            audioRenderer.setAuxEffectId(delegate.getAudioTrackIndex());
            audioRenderer.setMediaCodecFacade(new ExoplayerCodecFacade(content));

            // Build the text renderer.
            TrackRenderer textRenderer = null;
            // Text is built only when the content has subtitle tracks and none are sideloaded;
            // otherwise renderers[2] stays null.
            if (content.getSubtitleTracks().size() > 0 && content.getSideloadedSubtitleManager().hasSideloadedSubtitleTracks() == false) {
                Mp4DataSource dataSource = new Mp4DataSource(content);
                ManifestChunkSource chunkSource = new ManifestChunkSource(smoothStreamingManifest, new TypeTrackSelector(StreamElement.TYPE_TEXT),
                        dataSource);
                ChunkSampleSource sampleSource = new ChunkSampleSource(chunkSource, loadControl, 131072, h, delegate,
                        2);
                // An empty subtitle parser array is passed, and the looper comes from the event
                // handler.
                textRenderer = new TextTrackRenderer(sampleSource, delegate, h.getLooper(), new SubtitleParser[0]);
            }

            // Invoke the callback.
            renderers = new TrackRenderer[3];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;

            callback.onSessionReady(null, renderers);
        }
    }

    /**
     * Offers each track of each stream element of the given type, in manifest order, through
     * fixedTrack.
     */
    private static final class TypeTrackSelector implements SmoothStreamingTrackSelector {

        private int type;

        private TypeTrackSelector(int type) {
            this.type = type;
        }

        @Override
        public void selectTracks(SmoothStreamingManifest mf, Output output) throws IOException {

            for (int i = 0; i < mf.streamElements.length; i++) {
                if (mf.streamElements[i].type == type) {

                    for (int j = 0; j < mf.streamElements[i].tracks.length; j++) {
                        output.fixedTrack(mf, i, j);
                    }
                }
            }
        }

    }
}
