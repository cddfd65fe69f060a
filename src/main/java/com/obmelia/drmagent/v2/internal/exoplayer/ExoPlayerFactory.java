/*
 * Builds a prepared ExoPlayer-based player for DRM content by running its construction on a
 * dedicated HandlerThread. preparePlayer reads buffer sizes, starts a PlayerThread, and blocks on
 * a latch until the thread's onLooperPrepared has built the player. That method creates a
 * bandwidth meter, a load control and a session starter chosen by content format, then the
 * ExoplayerDelegate and the ExoplayerMediaPlayer that wraps it. Back on the caller's thread, any
 * failure is rethrown, requested audio and subtitle tracks are selected on the delegate, and the
 * controller is marked initialized and returned. The delegate runs on the new thread's looper,
 * while the controller is tied to the main looper.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.ExoPlayerProperties.HlsSwitchProperties.FORCED_HLS_ADAPTIVE_MODE;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.ExoPlayerProperties.HlsSwitchProperties.HLS_MAX_BUFFER_DURATION_TO_SWITCH_DOWN_MS;
import static com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.ExoPlayerProperties.HlsSwitchProperties.HLS_MIN_BUFFER_DURATION_TO_SWITCH_UP_MS;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obmelia.android.exoplayer.DefaultLoadControl;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DefaultAllocator;
import com.obmelia.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.hls.HlsRendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.http.InsideHttpDataSource;
import com.obmelia.drmagent.v2.internal.exoplayer.mp4.Mp4RendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.renderer.SmoothStreamingRendererBuilder;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.HlsProperties.HlsBitrateEstimateProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties.ExoPlayerProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.MediaPlayerFactory;
import com.obmelia.drmagent.v2.internal.player.BasePlayer;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;

import java.util.concurrent.CountDownLatch;

/**
 * Used for creating an exoplayer controller instance.
 * <p>
 * This is done by creating and coordinating a PlayerThread.
 *
 */
public final class ExoPlayerFactory
{
  /**
   * Build a media player based on the ExoPlayer library for a given content and
   * prepare it.
   *
   * @param context Context from which to create the player
   * @param drmContent Content for which to create the player
   * @return A prepared player
   */
  public static BasePlayer preparePlayer(final Context context, final DRMContentImpl drmContent) {
    try {
      // Both buffer sizes are read as Integer properties on the caller's thread and handed to the
      // PlayerThread; a property of another type fails the cast here and is wrapped by the generic
      // catch below.
      final int minBufferSize = (Integer) NativePlayerProperties.getProperty(ExoPlayerProperties.BufferProperties.MINIMAL_BUFFER_SIZE);
      final int minRebufferSize = (Integer) NativePlayerProperties.getProperty(ExoPlayerProperties.BufferProperties.MINIMAL_REBUFFER_SIZE);
      // A count of one is enough because the player thread counts down once, in the finally of its
      // onLooperPrepared override.
      final CountDownLatch latch = new CountDownLatch(1);
      // The one-element array lets the anonymous override hand a DRMAgentException back to this
      // thread, since captured locals must be effectively final.
      final DRMAgentException[] failure = new DRMAgentException[1];
      // The thread is started here and the caller blocks on the latch until onLooperPrepared has
      // built the player and controller, or failed; without the wait, getPlayer and getController
      // could still return null.
      final PlayerThread playerThread = new PlayerThread("ExoPlayer/Acme", drmContent, context, Looper.getMainLooper(), minBufferSize, minRebufferSize) {
        @Override protected final void onLooperPrepared() {
          // The super call builds the delegate and controller first. The latch is released either
          // way; a failure is kept for the caller to throw.
          try {
            super.onLooperPrepared();
          }
          catch (final DRMAgentException e) {
            // Only DRMAgentException needs catching here because the base onLooperPrepared wraps
            // every Exception it meets into one.
            failure[0] = e;
          }
          finally {
            latch.countDown();
          }
        }
      };
      playerThread.start();
      // so wait for him to countdown
      latch.await();
      // The await above makes the thread's writes to failure[0] and to its player and controller
      // fields visible here, so the failure is rethrown on the caller's thread.
      if (failure[0] != null) {
        throw failure[0];
      }
      final ExoplayerDelegate player = playerThread.getPlayer();
      // An audio track is selected only when one was requested and it differs from the first
      // listed track; its index from indexOfAudioTrack is passed with the first argument 1.
      if (drmContent.getAudioTrack() != DRMContent.DEFAULT_AUDIO_TRACK && !AudioTrackHelper.isSame(drmContent.getAudioTrack(), drmContent.getAudioTracks().get(0))) {
        player.setSelectedTrack(1, MediaPlayerFactory.indexOfAudioTrack(drmContent.getAudioTracks(), drmContent.getAudioTrack()));
      }
      // A requested subtitle track is looked up in the subtitle list and selected with the first
      // argument 2.
      if (drmContent.getSubtitleTrack() != DRMContent.NO_SUBTITLE_TRACK) {
        player.setSelectedTrack(2, MediaPlayerFactory.indexOfSubtitleTrack(drmContent.getSubtitleTracks(), drmContent.getSubtitleTrack()));
      }
      // markInitialized runs only after the track selections above, so the controller is already
      // initialized when it is returned.
      final ExoplayerMediaPlayer controller = playerThread.getController();
      controller.markInitialized();
      return controller;
    }
    catch (final DRMAgentException e) {
      throw e;
    }
    catch (final Exception e) {
      throw new DRMAgentException("Error while preparing player: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
    }

  }

  /**
   * Chooses the starting bitrate for HLS. The forced property wins when it is set; otherwise a
   * single quality level supplies its own bitrate, and several levels are averaged. The sum is
   * divided by the count in integer arithmetic before Math.round; for example, levels of 800000
   * and 1600000 give 2400000 / 2 = 1200000. An empty level list reaches the division with a zero
   * count and throws ArithmeticException, which onLooperPrepared wraps.
   */
  private static long resolveBitrate(final DRMContentImpl drmContent) {
    long seedBitrate;
    if (NativePlayerProperties.hasProperty(HlsBitrateEstimateProperties.HLS_BITRATE_INITIAL_FORCED_VALUE)) {
      seedBitrate = (Long) NativePlayerProperties.getProperty(HlsBitrateEstimateProperties.HLS_BITRATE_INITIAL_FORCED_VALUE);
    }
    else {
      if (drmContent.getVideoQualityLevels().size() == 1) {
        seedBitrate = drmContent.getVideoQualityLevels().get(0).mBitRate;
      }
      else {
        int average = 0;
        for (final DRMContent.VideoQualityLevel level : drmContent.getVideoQualityLevels()) {
          average += level.mBitRate;
        }
        seedBitrate = Math.round(average / drmContent.getVideoQualityLevels().size());
      }
    }
    return seedBitrate;
  }

  /**
   * Handles creation of the player in a separate thread with its own Looper.
   *
   */
  public static class PlayerThread extends HandlerThread
  {
    /**
     * The content to build for; it is read inside onLooperPrepared and by the data source
     * factories created there.
     */
    private DRMContentImpl drmContent;

    private Context context;

    /**
     * The looper handed to the controller. preparePlayer passes the main looper, unlike
     * getLooper(), which is this thread's own looper and is used by the delegate and the meter.
     */
    private Looper looper;

    private int minBufferSize;

    /**
     * Holds the constructor's minRebufferSize and is passed to the delegate after minBufferSize.
     */
    private int minPlaybackBufferSize;

    /**
     * Both this field and controller stay null until onLooperPrepared finishes on this thread;
     * readers on other threads must wait for that, as preparePlayer does with its latch.
     */
    private ExoplayerDelegate player;

    private ExoplayerMediaPlayer controller;

    public PlayerThread(final String threadName, final DRMContentImpl drmContent, final Context context, final Looper looper, final int minBufferSize, final int minRebufferSize) {
      super(threadName);
      this.drmContent = drmContent;
      this.context = context;
      this.looper = looper;
      this.minBufferSize = minBufferSize;
      this.minPlaybackBufferSize = minRebufferSize;
    }

    /**
     * Runs on this thread once its looper exists and before it starts looping, and builds
     * everything the player needs in order. It creates the load control, the meter reporting on
     * this looper, and the format-specific session starter, then the delegate and the controller.
     * Every exception is rethrown as a DRMAgentException with UNEXPECTED_CONTENT_ERROR.
     */
    @SuppressWarnings("resource")
    @Override
    protected void onLooperPrepared() {
      try {
        // A content URI that cannot form a URL throws here and aborts preparation.
        final String contentUri = drmContent.getOriginalContentURI().toURL().toString();
        
        // SEGMENT_SIZE goes to DefaultAllocator and is also passed to the Smooth Streaming
        // builder.
        final int bufferSize = (Integer) NativePlayerProperties.getProperty(ExoPlayerProperties.BufferProperties.SEGMENT_SIZE);
        final DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(bufferSize));
        // The listener reads the player field each time a sample arrives, not when the listener is
        // created, so it forwards to the delegate assigned at the end of this method.
        final BandwidthMeter.EventListener listener = new BandwidthMeter.EventListener() {
          @SuppressWarnings("synthetic-access")
          @Override public final void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrateEstimate) {
            player.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
          }
        };

        final DefaultBandwidthMeter meter;

        // Because of the &&, the forced-initial-value flag is read only for HLS content.
        if ((drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) && (Boolean) NativePlayerProperties.getProperty(HlsBitrateEstimateProperties.HLS_BITRATE_FORCE_INITIAL_VALUE))
        {
          // The estimate settings are read but not applied to the meter
          final long initialBitRate = resolveBitrate(drmContent);
          final long lowerValueThreshold = (Long) NativePlayerProperties.getProperty(HlsBitrateEstimateProperties.HLS_BITRATE_LOWER_VALUE_THRESHOLD);
          final int numSamplesThreshold = (Integer) NativePlayerProperties.getProperty(HlsBitrateEstimateProperties.HLS_BITRATE_NUM_SAMPLES_THRESHOLD);
          meter = new DefaultBandwidthMeter(new Handler(getLooper()), listener);
        }
        else {
          meter = new DefaultBandwidthMeter(new Handler(getLooper()), listener);
        }
        final BaseSessionStarter sessionStarter;
        // Only the Smooth Streaming and HLS builders are given a data source factory and the meter
        // here; the MP4 family receives just the load control.
        switch (drmContent.getDRMContentFormat()) {
          case SMOOTH_STREAMING:
            sessionStarter = new SmoothStreamingRendererBuilder(this.context, drmContent, new HttpDataSourceFactory() {

              @Override
              public final HttpDataSource createDataSource() {
                // Download-and-play content gets a DownloadAndPlayHttpDataSource, and other
                // content an InsideHttpDataSource; both report to the same meter.
                if (drmContent.isDownloadAndPlay()) {
                  // We need to be ready to download ahead
                  return new DownloadAndPlayHttpDataSource(drmContent, DRMUtilities.getUserAgent(), meter, DRMUtilities.retryLimit * 1000, DRMUtilities.defaultRetryCount * 1000);
                }
                else {
                  return new InsideHttpDataSource(DRMUtilities.getUserAgent(), meter);
                }
              }
            }, loadControl, bufferSize, meter);
            break;
          // PIFF, CFF and MP4 share one builder.
          case PIFF:
          case CFF:
          case MP4:
            sessionStarter = new Mp4RendererBuilder(this.context, drmContent, loadControl);
            break;
          case HTTP_LIVE_STREAMING:

            // The two buffer-duration thresholds for HLS quality switching are passed to
            // HlsRendererBuilder after the adaptive mode.
            final long minBufferDurationMs = (Long) NativePlayerProperties.getProperty(HLS_MIN_BUFFER_DURATION_TO_SWITCH_UP_MS);
            final long maxBufferDurationMs = (Long) NativePlayerProperties.getProperty(HLS_MAX_BUFFER_DURATION_TO_SWITCH_DOWN_MS);
            // -1 is passed when FORCED_HLS_ADAPTIVE_MODE is not set; otherwise the property's
            // Integer value is used.
            int adaptiveModeForcedValue = -1;
            if (NativePlayerProperties.hasProperty(FORCED_HLS_ADAPTIVE_MODE)){
              adaptiveModeForcedValue = (Integer)NativePlayerProperties.getProperty(FORCED_HLS_ADAPTIVE_MODE);
            }

            sessionStarter = new HlsRendererBuilder(this.context, drmContent, new HttpDataSourceFactory() {

              @Override
              public final HttpDataSource createDataSource() {
                // The same choice as in the Smooth Streaming factory above.
                if (drmContent.isDownloadAndPlay()) {
                  // We need to be ready to download ahead
                  return new DownloadAndPlayHttpDataSource(drmContent, DRMUtilities.getUserAgent(), meter, DRMUtilities.retryLimit * 1000, DRMUtilities.defaultRetryCount * 1000);
                }
                else {
                  return new InsideHttpDataSource(DRMUtilities.getUserAgent(), meter);
                }
              }
            }, meter, loadControl, adaptiveModeForcedValue, minBufferDurationMs, maxBufferDurationMs);
            break;
          default:
            // This is thrown inside the try, so the catch below rewraps it with
            // UNEXPECTED_CONTENT_ERROR and keeps it as the cause.
            throw new DRMAgentException("Unhandled DRM content format: " + drmContent.getDRMContentFormat(), DRMError.NOT_SUPPORTED);
        }

        // The delegate is built first because the controller wraps it. It runs on this thread's
        // looper and also receives the thread itself, while the controller gets the looper from
        // the constructor.
        this.player = new ExoplayerDelegate(this.drmContent, getLooper(), sessionStarter, this.minBufferSize, this.minPlaybackBufferSize, this);
        this.controller = new ExoplayerMediaPlayer(this.drmContent, this.looper, this.player);
      }
      catch (final Exception e) {
        throw new DRMAgentException("Error while preparing player: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
      }
    }

    /**
     * Returns null until onLooperPrepared has succeeded.
     */
    public final ExoplayerMediaPlayer getController() {
      return this.controller;
    }

    public final ExoplayerDelegate getPlayer() {
      return this.player;
    }


  }
}
