/*
 * Builds the playback pipeline for HLS content when a session starts. performStart converts the
 * content's own playlist model into the player library's playlist. It wraps the configured HTTP
 * data source so that segments pass through the content's encryption conversion. It then feeds one
 * chunk source and one sample source, which a video renderer and an audio renderer share. The
 * renderers go back through the callback. Any exception is logged and passed to onSessionError
 * instead, so the caller hears back either way.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.audio.AudioCapabilities;
import com.obmelia.android.exoplayer.hls.HlsChunkSource;
import com.obmelia.android.exoplayer.hls.HlsPlaylist;
import com.obmelia.android.exoplayer.hls.HlsSampleSource;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.BaseSessionStarter;
import com.obmelia.drmagent.v2.internal.exoplayer.HttpDataSourceFactory;
import com.obmelia.drmagent.v2.internal.exoplayer.SessionAudioRenderer;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;

/**
 * Builds the renderers of HLS content: the content's playlist read into an ExoPlayer playlist,
 * its segments loaded through the encryption conversion data source, a video and an audio
 * renderer over one sample source.
 */
public final class HlsRendererBuilder extends BaseSessionStarter {

    private static final String TAG = "HlsRendererBuilder";

    private final Context context;
    private final BandwidthMeter bandwidthMeter;
    private final LoadControl loadControl;
    private final int adaptiveMode;
    private final long minBufferDurationToSwitchUpMs;
    private final long maxBufferDurationToSwitchDownMs;

    /**
     * @param adaptiveModeForcedValue the adaptive mode of the chunk source, or -1 for the default
     *                                (splice)
     */
    public HlsRendererBuilder(final Context context, final DRMContentImpl content, final HttpDataSourceFactory config,
                              final BandwidthMeter bandwidthMeter, final LoadControl loadControl, final int adaptiveModeForcedValue,
                              final long minBufferDurationToSwitchUpMs, final long maxBufferDurationToSwitchDownMs) {
        super(content, config);
        this.context = context;
        this.bandwidthMeter = bandwidthMeter;
        this.loadControl = loadControl;
        // -1 selects splice mode. Any other value, for example 0, goes to the chunk source
        // unchanged and is not range checked.
        this.adaptiveMode = adaptiveModeForcedValue == -1 ? HlsChunkSource.ADAPTIVE_MODE_SPLICE : adaptiveModeForcedValue;
        this.minBufferDurationToSwitchUpMs = minBufferDurationToSwitchUpMs;
        this.maxBufferDurationToSwitchDownMs = maxBufferDurationToSwitchDownMs;
    }

    @Override
    protected void performStart() {
        try {
            // The delegate supplies the handler and is also passed as the listener of the sample
            // source and both renderers, so all three report to the same object through the same
            // handler.
            final Handler handler = delegate.getHandler();
            // The object returned as the content's cache manager is used as its parsed playlist.
            // Its playlist URL becomes the base URL string of the chunk source below.
            final HlsPlaylist2 contentPlaylist = content.getCacheManager();
            final HlsPlaylist playlist = HlsPlaylistFactory.createPlaylist(contentPlaylist);

            // Every segment request goes through HlsEncryptionConversionDataSource, built over a
            // fresh data source from the factory and the content, so segment bytes are converted
            // before the chunk source sees them.
            final HlsChunkSource chunkSource = new HlsChunkSource(new HlsEncryptionConversionDataSource(config.createDataSource(), content),
                    contentPlaylist.getPlaylistUrl().toString(), playlist, bandwidthMeter, null, adaptiveMode,
                    minBufferDurationToSwitchUpMs, maxBufferDurationToSwitchDownMs);
            // The third argument is 256 * 65536 = 16,777,216 bytes, which is 16 MiB.
            final HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl, 256 * 65536, handler, delegate, 0);

            // Both renderers take sampleSource, so they read from the same stream of chunks rather
            // than loading it twice.
            final MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                    MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, handler, delegate, 50);
            final MediaCodecAudioTrackRenderer audioRenderer = new SessionAudioRenderer(sampleSource, null, handler, delegate,
                    AudioCapabilities.getCapabilities(context));

            // The first argument and the third renderer slot are both null here. Only the video
            // and audio positions hold renderers.
            callback.onSessionReady(null, new TrackRenderer[] {videoRenderer, audioRenderer, null});
        } catch (final Exception e) {
            DRMUtilities.logError(TAG, "Error while building HLS renderers: " + e.getMessage(), e);
            callback.onSessionError(e);
        }
    }
}
