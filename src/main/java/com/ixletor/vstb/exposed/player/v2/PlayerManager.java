package com.ixletor.vstb.exposed.player.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.hidden.player.v2.AbstractPlayer;
import com.ixletor.vstb.hidden.player.v2.AndroidPlayReadyPlayerImpl;
import com.ixletor.vstb.hidden.player.v2.AndroidPlayerImpl;
import com.ixletor.vstb.hidden.player.v2.IPlayerListener;
import com.ixletor.vstb.tracking.MediaAsset;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a content item: it asks the library for the item's encoding, lets the player selector
 * choose an engine for it, makes that engine's player and relays the player's events to the
 * {@link IPlayerManagerListener}, with the cue points the playback reaches.
 */
public class PlayerManager extends AbstractPlayerManager {

  /**
   * The engines a player selector can choose.
   */
  public enum PlayerType {
    PLAYER_NONE,
    PLAYER_NEX,
    PLAYER_ANDROID,
    PLAYER_ANDROID_PLAY_READY
  }

  /**
   * Chooses the engine for a stream.
   */
  public interface IPlayerSelector {
    public PlayerType selectPlayer(int protocolType, int containerType, int encryptionType, boolean preferAndroidPlayer, boolean isLiveContent);
  }

  private static final Map<PlayerType, IPlayerFactory> sPlayerFactories = new EnumMap<PlayerType, IPlayerFactory>(PlayerType.class);

  static {
    setPlayerFactory(PlayerType.PLAYER_ANDROID, new IPlayerFactory() {
      @Override
      public AbstractPlayer makePlayer(Context context, String streamUri, int sourceType, IPlayerListener listener) {
        return new AndroidPlayerImpl(context, streamUri, sourceType, listener);
      }
    });
    setPlayerFactory(PlayerType.PLAYER_ANDROID_PLAY_READY, new IPlayerFactory() {
      @Override
      public AbstractPlayer makePlayer(Context context, String streamUri, int sourceType, IPlayerListener listener) {
        // the rights object of the stream (type 5, the only one the selector plays with PlayReady),
        // whose licence URL is the encoding's content URL, as ContentEncoding maps them
        MediaAsset rightsObject = new MediaAsset();
        rightsObject.setType(5);
        rightsObject.setUrl(streamUri);
        rightsObject.setLicenseUrl(streamUri);
        return new AndroidPlayReadyPlayerImpl(context, rightsObject, listener);
      }
    });
  }

  private Context mContext;
  private ContentItem mContentItem;
  private ICuePointHelper mCuePointHelper;
  private IPlayerManagerListener mListener;
  private IPlayerSelector mPlayerSelector = new DefaultPlayerSelector();

  private Handler mUiHandler = null;
  private Runnable mBufferExpireRunnable = null;
  private long mBufferTimeout = 0;
  private FrameLayout mContainer = null;
  private EncodingListener mEncodingListener = null;

  public PlayerManager(Context context, ContentItem contentItem, ICuePointHelper cuePointHelper, IPlayerManagerListener listener) {
    mContext = context;
    mContentItem = contentItem;
    mCuePointHelper = cuePointHelper;
    mListener = listener;

    mUiHandler = new Handler(Looper.getMainLooper());
    mBufferExpireRunnable = new Runnable() {
      @Override
      public void run() {
        if (mListener != null) {
          mListener.onPlayerManagerError(QPErrorFactory.getQPErrorFromCode(QPError.PL_BUFFERING_TIME_OUT));
        }
      }
    };
  }

  /**
   * Registers the factory that makes the players of an engine; plugins hand their engines over
   * this way.
   */
  public static synchronized void setPlayerFactory(PlayerType playerType, IPlayerFactory factory) {
    sPlayerFactories.put(playerType, factory);
  }

  static synchronized IPlayerFactory getPlayerFactory(PlayerType playerType) {
    return sPlayerFactories.get(playerType);
  }

  public void setBufferTimeout(long ms) {
    this.mBufferTimeout = ms;
  }

  public void setPlayerSelector(IPlayerSelector playerSelector) {
    this.mPlayerSelector = playerSelector;
  }

  @Override
  public void preparePlayer(final FrameLayout containerLayout) {
    this.mContainer = containerLayout;
    mEncodingListener = new EncodingListener();
    UserContentManager.getContentEncoding(mContentItem, 0, mEncodingListener, null);
  }

  @Override
  public void stop() {
    mUiHandler.removeCallbacks(mBufferExpireRunnable);
    mEncodingListener = null;
    super.stop();
  }

  // Makes the player the selector chooses for the encoding and initializes it
  private void makePlayer(ContentEncoding encoding) {
    // the item's type is its protocol (3 for on demand, 4 for live streams), the encoding's
    // delivery its container (1 downloaded, 5 streamed)
    int protocolType = mContentItem.getType();
    PlayerType playerType = mPlayerSelector.selectPlayer(protocolType, encoding.getDelivery(), encoding.getDrmId(), false, protocolType == 4);
    IPlayerFactory factory = getPlayerFactory(playerType);
    if (factory == null) {
      mListener.onPlayerManagerError(QPErrorFactory.getQPErrorFromCode(QPError.PL_DRM_TYPE_NOT_SUPPORTED));
      return;
    }

    mPlayer = factory.makePlayer(mContext, encoding.getContentUrl(), AbstractPlayer.SOURCE_TYPE_STREAMING, new ManagerPlayerListener());
    mPlayer.initialize();
  }

  private class EncodingListener implements UserContentManager.GetContentEncodingListener {
    @Override
    public void onGetContentEncodingSucceeded(final ContentEncoding contentEncoding, Object userData) {
      mUiHandler.post(new Runnable() {
        @Override
        public void run() {
          if (mEncodingListener != EncodingListener.this) {
            return;
          }
          makePlayer(contentEncoding);
        }
      });
    }

    @Override
    public void onGetContentEncodingFailed(final QPError qpError, Object userData) {
      mUiHandler.post(new Runnable() {
        @Override
        public void run() {
          mListener.onPlayerManagerError(qpError);
        }
      });
    }
  }

  private class ManagerPlayerListener implements IPlayerListener {
    @Override
    public void onPlayerInitialized() {
      mPlayer.prepare(mContainer);
    }

    @Override
    public void onPlayerPrepared() {
      mListener.onPlayerPrepared();
    }

    @Override
    public void onPlayerReleased() {
      mUiHandler.removeCallbacks(mBufferExpireRunnable);
      mListener.onPlayerReleased();
    }

    @Override
    public void onBufferingStarted() {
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
      mUiHandler.removeCallbacks(mBufferExpireRunnable);
      mListener.onBufferingStopped();
    }

    @Override
    public void onPlaybackStarted() {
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
      mListener.onPlaybackStopped(playbackCompleted);
    }

    @Override
    public void onPlaybackSeeked() {
      mListener.onPlaybackSeeked();
    }

    @Override
    public void onPlaybackProgress(int position, int duration) {
      mListener.onPlaybackProgress(position, duration);

      if (mCuePointHelper != null) {
        List<CuePoint> hits = mCuePointHelper.checkCuePoints(position, true);
        if (hits != null) {
          mListener.onCuePointHit(hits);
        }
      }
    }

    @Override
    public void onPlayerError(QPError error) {
      mListener.onPlayerManagerError(error);
    }

    @Override
    public void onContentInfoUpdated(StreamingInfo streamingInfo) {
      mListener.onContentInfoUpdated(streamingInfo);
    }

    @Override
    public void onScalingModeChanged(int currentScalingMode) {
      mListener.onScalingModeChanged(currentScalingMode);
    }

    @Override
    public void onClosedCaptionsChanged(boolean enabled, int selectedTrack) {
      mListener.onClosedCaptionsChanged(enabled, selectedTrack);
    }
  }
}
