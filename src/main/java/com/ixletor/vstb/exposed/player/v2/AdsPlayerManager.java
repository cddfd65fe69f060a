/*
 * Plays an ad stream through an AndroidPlayerImpl, passes the player's callbacks on to an
 * IPlayerManagerListener and logs ad start, progress and completion events through
 * EventLoggerManager. Calls go in this order: construct, optionally call setBufferTimeout, then
 * call preparePlayer with a container. preparePlayer creates and initializes the player, and the
 * inner AdsPlayerListener prepares it into that container once initialization is reported. While
 * buffering, an optional main-thread timer reports a buffering time-out error if buffering does
 * not stop in time.
 */
package com.ixletor.vstb.exposed.player.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.AdPlaybackCompleteEvent;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.AdPlaybackProgressEvent;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.AdPlaybackStartEvent;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.PlaybackProgressMarkerLogHelper;
import com.ixletor.vstb.hidden.eventlogging.events.model.AdvertisingParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.ContentParam;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.player.v2.AndroidPlayerImpl;
import com.ixletor.vstb.hidden.player.v2.IPlayerListener;

import java.util.List;

public class AdsPlayerManager extends AbstractPlayerManager {

  private static final String LOG_TAG = AdsPlayerManager.class.getSimpleName();

  // Encoded message texts, decoded once when the class is loaded
  private static final String[] BUFFER_EXPIRE_STRINGS = decodeStrings(new int[] {124, 56, 22, 71, 48}, "", "");
  /**
   * Built from four encoded strings. onPlayerError uses entry 1 as the log tag and entry 0 as the
   * message prefix, and onPlaybackProgress uses entry 2 to prefix marker log lines.
   */
  private static final String[] LISTENER_STRINGS = decodeStrings(new int[] {29, 27, 67, 22, 18}, "", "", "");

  private Context mContext;
  private int mSourceType = 0;
  private String mContentUri;
  private IPlayerProgressMarkerLogHelper mPlayerMarkerLogHelper;

  private IPlayerManagerListener mListener;
  private String mAdId;
  private String mAdProvider;

  private EventLoggerManager mEventLogger;
  private Handler mUiHandler = null;
  private Runnable mBufferExpireRunnable = null;
  /**
   * Zero or a negative value disables the buffering timer, because both buffering callbacks only
   * act when this is above zero.
   */
  private long mBufferTimeout = 0;
  private FrameLayout mContainer = null;

  public AdsPlayerManager(Context context, String contentUri, int type, String adId, String adProvider, IPlayerManagerListener listener) {
    mContext = context;
    mContentUri = contentUri;
    mSourceType = type;
    mAdId = adId;
    mAdProvider = adProvider;
    // Decides which progress markers become AdPlaybackProgressEvents in onPlaybackProgress.
    mPlayerMarkerLogHelper = new PlaybackProgressMarkerLogHelper(15);

    mListener = listener;

    // Bound to the main looper, so the time-out runnable runs on the UI thread whatever thread the
    // buffering callbacks arrive on.
    mUiHandler = new Handler(Looper.getMainLooper());
    // A single instance is kept so that removeCallbacks in onBufferingStopped cancels exactly the
    // runnable posted in onBufferingStarted.
    mBufferExpireRunnable = new Runnable() {
      @Override
      public void run() {
        if (mListener != null) {
          mListener.onPlayerManagerError(new QPError(QPError.PL_BUFFERING_TIME_OUT, BUFFER_EXPIRE_STRINGS[1], BUFFER_EXPIRE_STRINGS[0]));
        }
      }
    };


    mEventLogger = EventLoggerManager.getInstance();
  }

  /**
   * XORs each character of each encoded string with the key, reusing the key cyclically, and
   * returns the results in argument order with their lengths kept. A non-empty string with an
   * empty key would throw ArithmeticException from the modulo.
   */
  private static String[] decodeStrings(int[] key, String... encoded) {
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        // With the five-entry key, position 5 wraps back to key[0] and position 7 uses key[2].
        chars[position] = (char) (key[position % key.length] ^ chars[position]);
      }
      // Interning makes equal decoded texts share one String instance.
      decoded[index] = new String(chars).intern();
    }
    return decoded;
  }

  /**
   * The value is read each time buffering starts, so it must be set before that callback to apply
   * to that buffering period.
   */
  public void setBufferTimeout(long ms) {
    this.mBufferTimeout = ms;
  }

  @Override
  public void preparePlayer(final FrameLayout containerLayout) {
    this.mContainer = containerLayout;
    IPlayerListener listener = new AdsPlayerListener();
    mPlayer = new AndroidPlayerImpl(mContext, mContentUri, mSourceType, listener);
    mPlayer.initialize();
  }

  /**
   * Returns a new ContentParam on every call, always marked as streaming over HLS, so events never
   * share one instance.
   */
  private ContentParam getContentParam() {
    ContentParam content = new ContentParam();
    content.setDeliveryMethod(ContentParam.ContentDeliveryMethod.streaming);
    content.setDeliveryProtocol(ContentParam.ContentDeliveryProtocol.hls);
    return content;
  }

  /**
   * Receives every player callback. It adds the timer and event-logging steps and otherwise passes
   * each callback to mListener unchanged.
   */
  private class AdsPlayerListener implements IPlayerListener {
    @Override
    public void onPlayerInitialized() {
      // Preparing is started here rather than in preparePlayer, so it only happens after the
      // player reports that it is initialized.
      mPlayer.prepare(mContainer);
    }

    @Override
    public void onPlayerPrepared() {
      mListener.onPlayerPrepared();
    }

    @Override
    public void onPlayerReleased() {
      mListener.onPlayerReleased();
    }

    @Override
    public void onBufferingStarted() {
      // Arms the time-out. If buffering has not stopped within mBufferTimeout ms, the runnable
      // reports PL_BUFFERING_TIME_OUT.
      if (mBufferTimeout > 0) {
        mUiHandler.postDelayed(mBufferExpireRunnable, mBufferTimeout);
      }
      mListener.onBufferingStarted();
    }

    @Override
    public void onBufferingProgress(int percentage) {
      mListener.onBufferingProgress(percentage);
    }

    @Override
    public void onBufferingStopped() {
      if (mBufferTimeout > 0) {
        // Cancels the pending time-out, so no error is raised when buffering ends in time.
        mUiHandler.removeCallbacks(mBufferExpireRunnable);
      }
      mListener.onBufferingStopped();
    }

    @Override
    public void onPlaybackStarted() {
      // The start event is queued before the listener is told, so it is logged even if the
      // listener throws.
      AdPlaybackStartEvent evt = new AdPlaybackStartEvent();
      AdvertisingParam adParams = new AdvertisingParam(mAdId, mAdProvider);
      evt.setAdvertising(adParams);
      evt.setContent(getContentParam());

      mEventLogger.logEventAsync(evt);

      mListener.onPlaybackStarted();
    }

    @Override
    public void onPlaybackPaused() {
      mListener.onPlaybackPaused();
    }

    @Override
    public void onPlaybackResumed() {
      mListener.onPlaybackResumed();
    }

    @Override
    public void onPlaybackStopped(boolean playbackCompleted) {
      // A completion event is logged only when playback reached the end. An early stop is just
      // forwarded.
      if (playbackCompleted) {
        AdPlaybackCompleteEvent evt = new AdPlaybackCompleteEvent();
        AdvertisingParam adParams = new AdvertisingParam(mAdId, mAdProvider);
        evt.setAdvertising(adParams);

        evt.setContent(getContentParam());
        mEventLogger.logEventAsync(evt);
      }

      mListener.onPlaybackStopped(playbackCompleted);
    }

    @Override
    public void onPlaybackSeeked() {
      mListener.onPlaybackSeeked();
    }

    @Override
    public void onPlaybackProgress(int position, int duration) {
      // Each marker the helper reports at this position produces its own progress event. Events
      // are logged before the listener gets the progress.
      if (mPlayerMarkerLogHelper != null) {
        List<? extends Number> reportableMarkerList = mPlayerMarkerLogHelper
            .getReportableMarkerList(position);
        if (reportableMarkerList != null) {
          for (Number number : reportableMarkerList) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, LISTENER_STRINGS[2]
                + number.intValue());
            AdPlaybackProgressEvent evt = new AdPlaybackProgressEvent();
            AdvertisingParam adParams = new AdvertisingParam(mAdId, mAdProvider);
            evt.setAdvertising(adParams);
            evt.setContent(getContentParam());

            // The marker's integer value is sent as the ad progress duration.
            evt.setAdProgressDuration(number.intValue());
            mEventLogger.logEventAsync(evt);
          }
        }
      }

      mListener.onPlaybackProgress(position, duration);
    }

    @Override
    public void onPlayerError(QPError error) {
      // Player errors are logged and then reported through the same onPlayerManagerError path as
      // the buffering time-out.
      Log.d(LISTENER_STRINGS[1], LOG_TAG + LISTENER_STRINGS[0] + error);
      mListener.onPlayerManagerError(error);
    }

    @Override
    public void onContentInfoUpdated(StreamingInfo streamingInfo) {
      // Not required for AdsPlayer

    }

    @Override
    public void onScalingModeChanged(int currentScalingMode) {
      // Not required for AdsPlayer

    }

    @Override
    public void onClosedCaptionsChanged(boolean enabled, int selectedTrack) {
      // Not required for AdsPlayer
    }
  }
}
