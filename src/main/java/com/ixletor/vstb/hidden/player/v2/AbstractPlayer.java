package com.ixletor.vstb.hidden.player.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Base class that defines the interface to control the Player which plays the video of the asset.
 * 
 */
public abstract class AbstractPlayer {
  /**
   * The video is streamed.
   */
  public static final int SOURCE_TYPE_STREAMING = 0;

  /**
   * The video is downloaded whole before playing back.
   */
  public static final int SOURCE_TYPE_DOWNLOADED = 1;

  /**
   * Stretch the video to display the aspect ratio of the content.
   */
  public static final int SCALING_MODE_ASPECT_FIT = 0;

  /**
   * Scale the video to fill the display by cropping.
   */
  public static final int SCALING_MODE_ASPECT_FILL = 1;

  public static int dispatchGuard;

  /**
   * The {@link IPlayerListener} through which events are passed.
   */
  public IPlayerListener mListener;

  /**
   * The Context instance to interact with the Android operating system.
   */
  protected Context mContext;

  /**
   * The content uri of the asset to be played.
   */
  protected String mContentUri;

  /**
   * The source type of the asset.
   */
  protected int mSourceType;

  /**
   * This is the container that this player instance is added to.
   */
  public FrameLayout mContainer = null;

  public Handler mUiHandler = null;

  /**
   * Creates the player.
   * 
   * @param context the Context instance to interact with the Android operating system.
   * @param contentUri the content uri of the asset to be played.
   * @param sourceType the source type of the asset.
   * @param playerListener the {@link IPlayerListener} through which events are dispatched.
   */
  public AbstractPlayer(Context context, String contentUri, int sourceType,
      IPlayerListener playerListener) {
    mContext = context;
    mContentUri = contentUri;
    mSourceType = sourceType;
    mListener = playerListener;

  }

  public void initialize() {
    mUiHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * @return true if bitrate capping is supported. See {@link #setMaxBitrate(int)}.
   */
  public abstract boolean supportBitrateCapping();

  /**
   * @return true if content info can be retrieved from the player.
   */
  public abstract boolean supportContentInfo();

  /**
   * @return true if closed captions can be displayed.
   */
  public abstract boolean supportClosedCaptions();

  /**
   * @return true if scaling mode can be set.
   */
  public abstract boolean supportScalingMode();

  /**
   * Sets the container the player is shown in and keeps the screen on.
   */
  public void prepare(FrameLayout container) {
    if (container != null) {
      mContainer = container;
      mContainer.setKeepScreenOn(true);
    }
  }

  /**
   * Starts the playback from the given position in seconds.
   * 
   * @param startInSeconds the position to start the playback in seconds.
   */
  public abstract void start(int startInSeconds);

  /**
   * Pauses the playback.
   */
  public abstract void pause();

  /**
   * Resumes the playback.
   */
  public abstract void resume();

  /**
   * Stops the playback.
   */
  public abstract void stop();

  /**
   * Seeks to the given position in seconds.
   * 
   * @param seekTimeInSeconds the position to seek to, in seconds.
   */
  public abstract void seek(int seekTimeInSeconds);

  /**
   * Caps the maximum bitrate to be used by the player to the given value.
   * 
   * @param maxBitrate the maximum bitrate the player should use.
   */
  public abstract void setMaxBitrate(int maxBitrate);

  /**
   * Sets the closed captions to be enabled or disabled.
   * 
   * @param enabled flag to indicate whether closed captions should be enabled.
   */
  public abstract void setClosedCaptionsEnabled(boolean enabled);

  /**
   * Sets where the closed captions should be displayed.
   * 
   * @param channel where the closed captions should be displayed.
   */
  public abstract void setClosedCaptionsChannel(int channel);

  /**
   * Returns whether closed captions are enabled.
   * 
   * @return true if closed captions are enabled.
   */
  public abstract boolean isClosedCaptionsEnabled();

  /**
   * Returns the closed captions channel where the closed captions are being displayed.
   * 
   * @return the closed captions channel where the closed captions are being displayed.
   */
  public abstract int getClosedCaptionsChannel();

  /**
   * Set the scaling mode of the video.
   * 
   * @param scalingMode the mode the video should be displayed in.
   */
  public abstract void setScalingMode(int scalingMode);

  /**
   * Returns the current scaling mode of the video.
   * 
   * @return the current scaling mode of the video.
   */
  public abstract int getScalingMode();
}
