/*
 * Drives an android.media.MediaPlayer for one content URI and turns its callbacks into
 * IPlayerListener events. prepare either builds the player at once when there is no container, or
 * adds an AspectSurfaceLayout and waits for surfaceCreated to build it. Preparation runs
 * asynchronously, and onPrepared marks the player ready. Until then, and while a reset is in
 * progress, start, pause, resume, stop and seek return early. Progress is polled on mUiHandler
 * while playing, and errors are posted to the listener through the same handler.
 */
package com.ixletor.vstb.hidden.player.v2;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.ixletor.vstb.playback.video.AspectSurfaceLayout;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

public class AndroidPlayerImpl extends AbstractPlayer implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	/**
	 * Message prefixes filled by the static initializer below; each call site joins one with
	 * exception or error-code details before passing it to reportError.
	 */
	private static final String[] encodedStrings;
	/**
	 * Minimum gap, in percentage points, between the buffered percentage and the playback-position
	 * percentage; a smaller gap starts buffering, and a gap at least this big ends it.
	 */
	private static final short BUFFERING_THRESHOLD_PERCENT = 2;
	
	/**
	 * Created anew by prepareDataSource; commands are guarded by mIsPlayerPrepared, so they never
	 * reach it before it exists.
	 */
	protected MediaPlayer mAndroidPlayer = null;
    private AspectSurfaceLayout mSurfaceViewWrapper;
    
    /**
     * Set only by onCompletion, so stop can tell the listener whether playback ended at the
     * content's end.
     */
    private boolean mIsEndOfContentReached = false;
    private boolean mIsPlayerPrepared = false;
    /**
     * True from resetPlayerAndPrepare until the next onPrepared; while it is set, commands and
     * buffering updates are ignored.
     */
    private boolean mIsPlayerResetting = false;
    /**
     * Playback position in milliseconds, read before a reset and sought to once the reset player
     * is prepared again.
     */
    private int mPositionBeforeReset = 0;
    private boolean mIsBuffering = false;
    /**
     * Lets stop run only once, because the player is released on the first call and onCompletion
     * also calls stop.
     */
    private boolean mIsStopCommandIssued = false;
    
    private PlaybackProgressReporter mProgressReporter = null;
    
	public AndroidPlayerImpl(Context context, String contentUri, int playerId, IPlayerListener listener) {
		super(context, contentUri, playerId, listener);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		mListener.onPlayerInitialized();
	}
	
	@Override
	public void prepare(FrameLayout container) {
		super.prepare(container);
		
		// Without a container there is no surface to wait for, so the player is built and prepared
		// at once; preparePlayer then skips setDisplay and leaves the screen-on flag off.
		if (container == null) {
			if (prepareDataSource()) {
				preparePlayer();
			}
			return;
		}
		
		// The layout's SurfaceHolder callbacks come back to this object, so with a container the
		// player is built later, in surfaceCreated.
		mSurfaceViewWrapper = new AspectSurfaceLayout(mContext);
        mSurfaceViewWrapper.setExternalCallback(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        container.addView(mSurfaceViewWrapper, layoutParams);
	}
	
	@Override
	public void start(int position) {
		if (!mIsPlayerPrepared || mIsPlayerResetting) {
			return;
		}
		
		try {
	        // A position of zero or less plays from wherever the player currently stands, with no
	        // seek.
	        if (position > 0) {
	            mAndroidPlayer.seekTo(position);    
	        }
	        
	        mAndroidPlayer.start();
	        startReportingPlaybackProgress();
	        mListener.onPlaybackStarted();
		} catch(IllegalStateException e) {
			// MediaPlayer throws IllegalStateException when its state forbids the call; it is
			// reported to the listener instead of being rethrown.
			reportError(QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, encodedStrings[4] + e));
		}
	}

	@Override
	public void pause() {
		if (!mIsPlayerPrepared || mIsPlayerResetting) {
			return;
		}
			
		try {
			// Reporting stops before the pause so that no progress event follows onPlaybackPaused.
			stopReportingPlaybackProgress();
	        mAndroidPlayer.pause();
	        mListener.onPlaybackPaused();
		} catch(IllegalStateException e) {
			reportError(QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, encodedStrings[1] + e));
		}
	}

	@Override
	public void resume() {
		if (!mIsPlayerPrepared || mIsPlayerResetting) {
			return;
		}
			
		try {
	        // MediaPlayer.start also continues a paused player, so this repeats start without a
	        // seek.
	        mAndroidPlayer.start();
	        startReportingPlaybackProgress();
	        mListener.onPlaybackResumed();
		} catch(IllegalStateException e) {
			reportError(QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, encodedStrings[0] + e));
		}
	}

	@Override
	public void stop() {
		if (!mIsPlayerPrepared || mIsPlayerResetting || mIsStopCommandIssued) {
			return;
		}
		
		// Set before the calls below, so a second stop returns early even if this one throws.
		mIsStopCommandIssued = true;
		
		try {
			stopReportingPlaybackProgress();
	        mAndroidPlayer.stop();
	        mListener.onPlaybackStopped(mIsEndOfContentReached);
	        if (mContainer != null) {
	        	mContainer.removeAllViews();
	        }
	        // A released player can't be used again; clearing mIsPlayerPrepared makes every later
	        // command return early.
	        mAndroidPlayer.release();
	        mIsPlayerPrepared = false;
	        mListener.onPlayerReleased();
		} catch(IllegalStateException e) {
			reportError(QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, encodedStrings[3] + e));
		}
	}

	@Override
	public void seek(int position) {
		if (!mIsPlayerPrepared || mIsPlayerResetting) {
			return;
		}
			
		// Reporting pauses during the seek; onSeekComplete restarts it only if the player is still
		// playing.
		stopReportingPlaybackProgress();
        mAndroidPlayer.seekTo(position);
	}
	
	/**
	 * Scaling, content info, closed captions and bitrate capping are not offered here; the setters
	 * do nothing and the getters return 0 or false.
	 */
	@Override
	public boolean supportScalingMode() {
		return false;
	}

	@Override
	public void setScalingMode(int scalingMode) {}

	@Override
	public int getScalingMode() {
		return 0;
	}
	
	@Override
	public boolean supportContentInfo() {
		return false;
	}

	@Override
	public boolean supportClosedCaptions() {
		return false;
	}

	@Override
	public void setClosedCaptionsEnabled(boolean enabled) {}

	@Override
	public boolean isClosedCaptionsEnabled() {
		return false;
	}

	@Override
	public void setClosedCaptionsChannel(int channel) {}

	@Override
	public int getClosedCaptionsChannel() {
		return 0;
	}

	@Override
	public boolean supportBitrateCapping() {
		return false;
	}

	@Override
	public void setMaxBitrate(int bitrate) {}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // If the player is already prepared, this surface replaces an earlier one, so the player
        // is reset and prepared again against it; otherwise this is the first surface and the
        // player is built now.
        if(mIsPlayerPrepared) {
        	resetPlayerAndPrepare();
        } else {
        	if (prepareDataSource()) {
        		preparePlayer();
        	} else {
        		// prepareDataSource has already reported the failure.
        		return;
        	}
        }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceViewWrapper.requestLayout();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface is released only above API level ICE_CREAM_SANDWICH; on that level and below
		// nothing is done.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Surface surface = holder.getSurface(); 
	        if (surface != null) {
	        	surface.release();
	        }
	    }
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// mIsPlayerPrepared stays true across a reset, so a second onPrepared marks the end of
		// resetPlayerAndPrepare. The reset flag is cleared first because seek returns early while
		// it is set, and the listener is not told of preparation again.
		if(mIsPlayerPrepared) {
			mIsPlayerResetting = false;
			seek(mPositionBeforeReset);
		} else {
			mIsPlayerPrepared = true;
			mListener.onPlayerPrepared();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mIsPlayerPrepared && !mIsPlayerResetting) {
			// Playback position as a percentage of duration. Example: 30000 ms of 100000 ms gives
			// 30. With percent at 31 the gap is 1, below the threshold, so buffering starts; a
			// later percent of 32 gives a gap of 2 and buffering stops.
			float loadRate = mp.getCurrentPosition() * 1.0f / mp.getDuration() * 100.0f;
			int currentPosRate = Math.round(loadRate);
			// At 100 percent everything is loaded, so buffering never starts then.
			if (!mIsBuffering && percent < 100 && percent - currentPosRate < BUFFERING_THRESHOLD_PERCENT) {
				mIsBuffering = true;
				mListener.onBufferingStarted();
				return;
			}
			
			if (mIsBuffering && percent - currentPosRate >= BUFFERING_THRESHOLD_PERCENT) {
				mIsBuffering = false;
				mListener.onBufferingStopped();
				return;
			}
			
			// Progress is sent only while buffering, and not on the update that started or stopped
			// it.
			if (mIsBuffering) {
				mListener.onBufferingProgress(percent);
			}
		}
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mSurfaceViewWrapper != null) {
			mSurfaceViewWrapper.setVideoSize(width, height);
		}
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mListener.onPlaybackSeeked();
		// After a seek made while paused, reporting stays off.
		if (mAndroidPlayer.isPlaying()) {
			startReportingPlaybackProgress();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Set before stop so that onPlaybackStopped receives true.
		mIsEndOfContentReached = true;
		stop();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		reportError(QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, encodedStrings[5] + what + encodedStrings[6] + extra));
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}
	
	/**
	 * Needs mAndroidPlayer created with its data source by prepareDataSource. Registers this
	 * object for each callback, binds the surface when there is a container, and starts
	 * asynchronous preparation, which ends in onPrepared.
	 */
	protected void preparePlayer() {
		mAndroidPlayer.setOnPreparedListener(this);
        mAndroidPlayer.setOnVideoSizeChangedListener(this);
        mAndroidPlayer.setOnBufferingUpdateListener(this);
        mAndroidPlayer.setOnSeekCompleteListener(this);
        mAndroidPlayer.setOnCompletionListener(this);
        mAndroidPlayer.setOnErrorListener(this);
        // The screen is kept on during playback only when video is shown in a container.
        boolean hasContainer = mContainer != null;
        if (hasContainer) {
        	mAndroidPlayer.setDisplay(mSurfaceViewWrapper.getSurfaceHolder());
        }
		mAndroidPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mAndroidPlayer.setScreenOnWhilePlaying(hasContainer);
		try {
	        mAndroidPlayer.prepareAsync();
		} catch (Exception e) {
			reportError(QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, encodedStrings[7] + e));
		}
	}
	
	/**
	 * reset returns the same MediaPlayer to its idle state, losing its position and data source.
	 * So the position is read first, and the data source is set again before prepareAsync.
	 */
	protected void resetPlayerAndPrepare() {
		mIsPlayerResetting = true;
        mPositionBeforeReset = mAndroidPlayer.getCurrentPosition();
        mAndroidPlayer.reset();
	    mAndroidPlayer.setOnPreparedListener(this);
	    mAndroidPlayer.setOnVideoSizeChangedListener(this);
	    mAndroidPlayer.setOnBufferingUpdateListener(this);
	    mAndroidPlayer.setOnSeekCompleteListener(this);
	    mAndroidPlayer.setOnCompletionListener(this);
	    mAndroidPlayer.setOnErrorListener(this);
	    boolean hasContainer = mContainer != null;
	    if (hasContainer) {
        	mAndroidPlayer.setDisplay(mSurfaceViewWrapper.getSurfaceHolder());
        }
        mAndroidPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mAndroidPlayer.setScreenOnWhilePlaying(hasContainer);
	    try {
	        mAndroidPlayer.setDataSource(mContentUri);
	        mAndroidPlayer.prepareAsync();
		} catch (Exception e) {
			reportError(QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, encodedStrings[7] + e));
		}
	}
	
	/**
	 * Makes a new MediaPlayer on each call; returns false after reporting the error, so callers
	 * skip preparePlayer.
	 */
	private boolean prepareDataSource() {
		mAndroidPlayer = new MediaPlayer();
		try {
	        mAndroidPlayer.setDataSource(mContentUri);
	        return true;
		} catch (Exception e) {
			reportError(QPErrorFactory.getQPErrorFromCode(QPError.PL_MEDIA_PLAYER_ERROR, encodedStrings[2] + e));
			return false;
		}
	}
	
	/**
	 * A stopped reporter never restarts, so a fresh one is made each time; stopping the old one
	 * makes its pending post end without reporting.
	 */
	private void startReportingPlaybackProgress() {
		if (mProgressReporter != null) {
			mProgressReporter.stop();
		}
		mProgressReporter = new PlaybackProgressReporter();
		mProgressReporter.start();
	}
	
	private void stopReportingPlaybackProgress() {
		if (mProgressReporter != null) {
			mProgressReporter.stop();
			mProgressReporter = null;
		}
	}
	
	/**
	 * Errors go through mUiHandler, so the listener receives them on that handler's thread
	 * whichever thread raised them.
	 */
	private void reportError(final QPError error) {
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mListener.onPlayerError(error);
			}
		});
	}
	
	/**
	 * Polls position and duration on mUiHandler every PLAYBACK_PROGRESS_UPDATE_PERIOD milliseconds
	 * (1000) until stopped.
	 */
	private class PlaybackProgressReporter implements Runnable {
		
		private static final int PLAYBACK_PROGRESS_UPDATE_PERIOD = 1000;
		
		private boolean mIsActive = true;
		
		@Override
		public void run() {
			if (mIsActive) {
				int position = mAndroidPlayer.getCurrentPosition();
				// A position of 0 is not reported, but polling goes on.
				if (position > 0) {
					int duration = mAndroidPlayer.getDuration();
					mListener.onPlaybackProgress(position, duration);
				}
				
				// Reposting itself keeps the loop going; once mIsActive is false, the next run
				// neither reports nor reposts.
				mUiHandler.postDelayed(this, PLAYBACK_PROGRESS_UPDATE_PERIOD);
			}
		}
		
		private void start() {
			mUiHandler.post(this);
		}
		
		private void stop() {
			mIsActive = false;
		}
		
	}
	
	// Each string is XOR-decoded with a repeating five-value key, restarting per string.
	static {
		String[] decodedStrings = new String[8];
		int[] key = new int[] {64, 33, 112, 8, 34};
		
		// i names the slot just filled: -1 fills slot 0 through default, each case fills the next
		// slot, and case 6 fills slot 7 and leaves the loop, so all eight slots are set once.
		int i = -1;
		String tempString = "";
		char[] tempStringChars;
		decode:
		while(true) {
			tempStringChars = tempString.toCharArray();
			
			{
				int j = 0;
				int l = tempStringChars.length;
				while (j < l) {
					char element = tempStringChars[j];
					int first;
					
					switch (j % key.length) {
						case 0:
							first = key[0];
							break;
							
						case 1:
							first = key[1];
							break;
							
						case 2:
							first = key[2];
							break;
							
						case 3:
							first = key[3];
							break;
							
						default:
							first = key[4];
							break;
					}
					
					tempStringChars[j] = (char)(element ^ first);
					
					j += 1;
				}
			}
			
			String decodedString = new String(tempStringChars).intern();
			switch (i) {
				case 0:
					decodedStrings[1] = decodedString;
					tempString = "";
					i = 1;
					break;
					
				case 1:
					decodedStrings[2] = decodedString;
					tempString = "";
					i = 2;
					break;
					
				case 2:
					decodedStrings[3] = decodedString;
					tempString = "";
					i = 3;
					break;
					
				case 3:
					decodedStrings[4] = decodedString;
					tempString = "";
					i = 4;
					break;
					
				case 4:
					decodedStrings[5] = decodedString;
					tempString = "";
					i = 5;
					break;
					
				case 5:
					decodedStrings[6] = decodedString;
					tempString = "";
					i = 6;
					break;
					
				case 6:
					decodedStrings[7] = decodedString;
					break decode;
					
				default:
					decodedStrings[0] = decodedString;
					tempString = "";
					i = 0;
					break;
			}
		}
		encodedStrings = decodedStrings;
	}
}
