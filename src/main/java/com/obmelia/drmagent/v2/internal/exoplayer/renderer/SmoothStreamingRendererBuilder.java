/*
 * Builds the video, audio and text renderers for a Smooth Streaming session and passes them to the
 * session callback. performStart turns the already-parsed stream session into an initial manifest
 * and wraps it in a FallbackManifestFetcher. That fetcher's parser reparses each refreshed
 * manifest into the same session and rebuilds it with the same quality selection. All three chunk
 * sources share the fetcher and pick tracks by stream type through FixedTrackSelector, with video
 * tracks first limited to the device's H.264 frame-size limit. A DRM session manager is created
 * only for protected content and is shared by the video and audio renderers.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.renderer;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecUtil;
import com.obmelia.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obmelia.android.exoplayer.ParserException;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.audio.AudioCapabilities;
import com.obmelia.android.exoplayer.chunk.ChunkSampleSource;
import com.obmelia.android.exoplayer.chunk.FormatEvaluator;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingChunkSource;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingTrackSelector;
import com.obmelia.android.exoplayer.text.SubtitleParser;
import com.obmelia.android.exoplayer.text.TextTrackRenderer;
import com.obmelia.android.exoplayer.text.ttml.TtmlParser;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.UriLoadable;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.BaseSessionStarter;
import com.obmelia.drmagent.v2.internal.exoplayer.ContentDrmSessionManager;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerCodecFacade;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerDelegate;
import com.obmelia.drmagent.v2.internal.exoplayer.HttpDataSourceFactory;
import com.obmelia.drmagent.v2.internal.exoplayer.SessionAudioRenderer;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;
import com.obmelia.drmagent.v2.internal.util.Preconditions2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class SmoothStreamingRendererBuilder extends BaseSessionStarter
    implements ExoplayerDelegate.SessionOpener {

  public final SmoothStreamingManifest2 smoothContent;
  private final Context context;
  private final String url;
  private final LoadControl loadControl;
  private final BandwidthMeter bandwidthMeter;
  /**
   * Multiplies each sample source's buffer contribution: 200 for video, 60 for audio and 2 for
   * text, so a factor of 1000 gives 200000, 60000 and 2000.
   */
  private final int bufferSizeFactor;

  public SmoothStreamingRendererBuilder(final Context context,
                                        final DRMContentImpl content, final HttpDataSourceFactory config,
                                        final LoadControl loadControl, final int bufferSizeFactor,
                                        final BandwidthMeter bandwidthMeter) {
    super(content, config);

    // The content field is set by the superclass constructor, so the stream session can be read
    // only after super returns. A failure turning the effective URL into a string becomes a
    // DRMAgentException with INVALID_PARAMETER.
    smoothContent = this.content.getStreamSession();
    this.context = context;
    try {
      url = smoothContent.getEffectiveUrl().toString();
    } catch (final Exception e) {
      throw new DRMAgentException("Unable to extract URL", DRMError.INVALID_PARAMETER);
    }
    this.loadControl = loadControl;
    this.bandwidthMeter = bandwidthMeter;
    this.bufferSizeFactor = bufferSizeFactor;
  }

  @Override
  protected final void performStart() {
    final List<DRMContent.VideoQualityLevel> videoQualityLevels = content
        .getSelectedVideoQualityLevels();
    final boolean audioOnly;
    // Audio-only applies when hasNoStreams is true, or when the selection is exactly the single
    // audio-only sentinel level. Any other selection, including an empty one, builds video.
    if (smoothContent.hasNoStreams() || videoQualityLevels.size() == 1 && videoQualityLevels.get(0)
        .equals(DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
      audioOnly = true;
    } else {
      audioOnly = false;
    }
    // Passing fullUrl true makes each stream element's base URL the complete effective URL string,
    // query included.
    final SmoothStreamingManifest manifest = SmoothStreamingManifestBuilder
        .buildManifest(true, smoothContent, videoQualityLevels);

    final Handler handler = delegate.getHandler();
    // If the decoder query fails the limit stays 0, so every video track with a non-zero area is
    // dropped by the size filter below.
    int maxVideoFrameSize = 0;
    try {
      maxVideoFrameSize = MediaCodecUtil.maxH264DecodableFrameSize();
    } catch (final MediaCodecUtil.DecoderQueryException e) {
      e.printStackTrace();
    }
    // Until the fetcher holds a parsed manifest, getManifest returns the initial one built above.
    // The parser ignores the connection URL, reparses the body into the shared stream session and
    // rebuilds from it with the selection captured here. Any failure is rethrown as a
    // ParserException.
    final FallbackManifestFetcher<SmoothStreamingManifest> manifestFetcher = new FallbackManifestFetcher<>(
        url, manifest, config.createDataSource(),
        new UriLoadable.Parser<SmoothStreamingManifest>() {
          @Override
          public SmoothStreamingManifest parse(final String connectionUrl, final InputStream stream)
              throws ParserException, IOException {
            return parseManifest(stream);
          }

          private SmoothStreamingManifest parseManifest(final InputStream inputStream)
              throws ParserException, IOException {
            try {
              content.getStreamSession().reparseStream(inputStream);
              final SmoothStreamingManifest smoothStreamingManifest =
                  SmoothStreamingManifestBuilder
                      .buildManifest(true, content.getStreamSession(),
                          videoQualityLevels);
              return smoothStreamingManifest;
            } catch (final Exception e) {
              e.printStackTrace();
              throw new ParserException(e.getMessage(), e);
            }
          }
        });

    // Build the video renderer.
    final ContentDrmSessionManager drmSessionManager;
    // Without a protection element the manager is null, and both renderers receive null as their
    // DRM session manager.
    if (manifest.protectionElement != null) {
      drmSessionManager =
          new ContentDrmSessionManager(content);
    } else {
      drmSessionManager = null;
    }

    final MediaCodecVideoTrackRenderer videoRenderer;
    if (audioOnly) {
      videoRenderer = null;
    } else {
      int firstVideoElementIndex = -1;
      final List<Pair<Integer, List<Integer>>> videoTrackElements = new ArrayList<>();
      // Only the first video element is collected: later ones fail the guard because
      // firstVideoElementIndex is assigned inside the Pair construction. A track is kept when
      // width times height is within the decoder limit; for example, 1920 by 1080 is 2073600
      // pixels and is dropped if the limit is 921600.
      for (int i = 0; i < manifest.streamElements.length; i++) {
        if (firstVideoElementIndex == -1 && manifest.streamElements[i].type ==
            SmoothStreamingManifest.StreamElement.TYPE_VIDEO) {
          final SmoothStreamingManifest.StreamElement smoothStreamingElement = manifest.streamElements[i];
          final List<Integer> allowedTrackElementIndices = new ArrayList<>();
          for (int j = 0; j < smoothStreamingElement.tracks.length; j++) {
            final SmoothStreamingManifest.TrackElement trackElement = smoothStreamingElement.tracks[j];
            if (trackElement.format.width * trackElement.format.height <= maxVideoFrameSize) {
              allowedTrackElementIndices.add(j);
            } else {
              DRMUtilities.logWarning("SmoothStreamingRendererBuilder",
                  "Resolution of track %d (bitrate %d) is too big for device, dropping", j,
                  trackElement.format.bitrate);
            }
          }
          // Requires at least one video track to survive the size filter.
          Preconditions2.checkArgument(!allowedTrackElementIndices.isEmpty());
          videoTrackElements.add(new Pair<>(firstVideoElementIndex = i,
              allowedTrackElementIndices));
        }
      }

      final List<Integer> firstVideoTrackIndices = videoTrackElements
          .get(0).second;
      // The allowed indices are unboxed into the int array that FixedTrackSelector uses for its
      // adaptive and fixed video tracks.
      final int[] firstVideoTrackIndicesArray = new int[firstVideoTrackIndices.size()];
      for (int j = 0; j < firstVideoTrackIndicesArray.length; j++) {
        firstVideoTrackIndicesArray[j] = firstVideoTrackIndices.get(j);
      }

      if (videoTrackElements.size() > 0) {
        final HttpDataSource videoDataSource = config.createDataSource();
        // Only video adapts between tracks: its chunk source uses an adaptive evaluator fed by the
        // shared bandwidth meter, whereas audio and text use fixed evaluators.
        final SmoothStreamingChunkSource videoChunkSource = new SmoothStreamingChunkSource(manifestFetcher,
            new FixedTrackSelector(
                SmoothStreamingManifest.StreamElement.TYPE_VIDEO,
                firstVideoTrackIndicesArray),
            videoDataSource,
            new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter),
            30000L);
        // The last argument of each sample source is its event source id: 0 for video, 1 for audio
        // and 2 for text. These match each renderer's position in the array passed to the
        // callback.
        final ChunkSampleSource videoSampleSource = new ChunkSampleSource(
            videoChunkSource,
            loadControl, bufferSizeFactor * 200, handler,
            delegate, 0);
        videoRenderer = new MediaCodecVideoTrackRenderer(context,
            videoSampleSource,
            1, 5000L, drmSessionManager,
            true, handler, delegate, 50);
        // The agent's codec facade is installed unless the content both has a license store and
        // uses PlayReady; audio applies the same rule below.
        if (content.getLicenseStore() == null || content.getDRMScheme() != DRMScheme.PLAYREADY) {
          videoRenderer
              .setMediaCodecFacade(new ExoplayerCodecFacade(content));
        }
      } else {
        videoRenderer = null;
      }
    }

    // Build the audio renderer.
    final FormatEvaluator.FixedEvaluator formatEvaluator = new FormatEvaluator.FixedEvaluator();
    final HttpDataSource audioDataSource = config.createDataSource();
    // Audio passes null indices because the selector reads them only for video; every track of
    // every audio element becomes a fixed track.
    final SmoothStreamingChunkSource audioChunkSource = new SmoothStreamingChunkSource(
        manifestFetcher,
        new FixedTrackSelector(
            SmoothStreamingManifest.StreamElement.TYPE_AUDIO, null),
        audioDataSource, formatEvaluator, 30000L);
    final ChunkSampleSource audioSampleSource = new ChunkSampleSource(
        audioChunkSource,
        loadControl, bufferSizeFactor * 60, handler,
        delegate, 1);
    final MediaCodecAudioTrackRenderer audioRenderer = new SessionAudioRenderer(
        audioSampleSource, drmSessionManager,
        handler, delegate, AudioCapabilities.getCapabilities(context));
    audioRenderer.setAudioSessionId(delegate.getVideoTrackIndex());
    audioRenderer.setAuxEffectId(delegate.getAudioTrackIndex());
    if (content.getLicenseStore() == null || content.getDRMScheme() != DRMScheme.PLAYREADY) {
      audioRenderer.setMediaCodecFacade(new ExoplayerCodecFacade(content));
    }

    final TrackRenderer textRenderer;
    final int subtitleTrackCount = content.getSubtitleTracks().size();
    // A text renderer is built only when the content lists subtitle tracks and none are
    // sideloaded. Its TTML parser handles the application/ttml+xml tracks that the manifest
    // builder produces from TTML or DFXP.
    if (subtitleTrackCount > 0 && !content.getSideloadedSubtitleManager()
        .hasSideloadedSubtitleTracks()) {
      // Build the text renderer
      final HttpDataSource textDataSource = config.createDataSource();
      final FormatEvaluator formatEvaluator2 = new FormatEvaluator.FixedEvaluator();
      final SmoothStreamingChunkSource textChunkSource = new SmoothStreamingChunkSource(
          manifestFetcher, new FixedTrackSelector(
          SmoothStreamingManifest.StreamElement.TYPE_TEXT, null),
          textDataSource,
          formatEvaluator2, 30000L);
      final ChunkSampleSource textSampleSource = new ChunkSampleSource(
          textChunkSource, loadControl,
          bufferSizeFactor * 2, handler, delegate,
          2);
      textRenderer = new TextTrackRenderer(textSampleSource, delegate, handler
          .getLooper(), new SubtitleParser[]{new TtmlParser()});
    } else {
      textRenderer = null;
    }

    // Invoke the callback.
    final TrackRenderer[] renderers = {videoRenderer, audioRenderer, textRenderer};

    callback.onSessionReady(null, renderers);
  }

  /**
   * A {@link SmoothStreamingTrackSelector} that selects every stream of one type; for video it
   * adds an adaptive track over the given track indices plus each of them as a fixed track.
   */
  private static final class FixedTrackSelector implements SmoothStreamingTrackSelector {

    /**
     * Video track indices to offer; read only when trackType is video, and null for audio and
     * text.
     */
    private final int[] trackIndices;
    private final int trackType;

    private FixedTrackSelector(final int trackType, final int[] trackIndices) {
      this.trackIndices = trackIndices;
      this.trackType = trackType;
    }

    /**
     * Applies to every element of the chosen type, not just the first. For video with indices 0
     * and 2 on element 0, it outputs an adaptive track over both, then fixed tracks 0 and 2. For
     * audio or text, each track j of each matching element is output as a fixed track.
     */
    @Override
    public final void selectTracks(final SmoothStreamingManifest manifest,
                                   final Output output) throws IOException {
      for (int i = 0; i < manifest.streamElements.length; i++) {
        if (manifest.streamElements[i].type == trackType) {
          if (trackType == SmoothStreamingManifest.StreamElement.TYPE_VIDEO) {
            output.adaptiveTrack(manifest, i, trackIndices);
            for (int j = 0; j < trackIndices.length; j++) {
              output.fixedTrack(manifest, i, trackIndices[j]);
            }
          } else {
            for (int j = 0; j < manifest.streamElements[i].tracks.length; j++) {
              output.fixedTrack(manifest, i, j);
            }
          }
        }
      }
    }

  }
}
