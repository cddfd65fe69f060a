package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.content.Context;
import android.media.TimedText;
import android.os.Build;
import android.os.Looper;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.NativeErrorCode;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.player.BasePlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.lifevibes.lvmediaplayer.LVMediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that creates and configures an LVMediaPlayer instance.
 */

public class LVMediaPlayerHelper {

	/**
	 * Log tag for this class.
	 */
	public static String logTag = "LVMediaPlayerHelper";


    /**
     * Creates the appropriate native player.
     * @param context The application context.
     */

    static public BasePlayer createPlayer(Context context, final DRMContentImpl drmContent) {

        // The native player is built first so the SSL and custom mode settings below can be
        // applied to it before it is wrapped.
        LVMediaPlayer nativePlayer = new LVMediaPlayer(context);

        // SSL files are only written and handed to the player from API level 12 up; on older
        // levels the player gets no SSL certificates.
        if (Build.VERSION.SDK_INT >= 12) {
            MediaPlayerSslData sslData = new MediaPlayerSslData();
            // The native call fills sslData, and a non-SUCCESS result aborts player creation
            // before any certificate file is written.
            DRMError err = NativeErrorCode.toDrmError(nativeSetMediaPlayerSslData(sslData));

            if (err != DRMError.SUCCESS) {
                throw new DRMAgentException("Error getting media player SSL data", DRMError.IO_FILE_CREATION_FAILED);
            } else {
                // Each getter writes its file to the data directory on every call, so the three
                // files exist from here until the deletes below.
                String path = sslData.getSslServerCAPath();
                String pathCert = sslData.getSslPlayerCertPath();
                String pathKey = sslData.getSslPlayerKeyPath();
                // The player calls must come before the deletes, because they receive only paths
                // to the files written just above.
                nativePlayer.setSSLCACert(path, 0);
                nativePlayer.setSSLClientCert(pathCert, 0, pathKey, 0);
                // delete the certificates generated to enable SSL in the LVMediaPlayer
                DRMUtilities.deleteFile(new File(path));
                // All three files are deleted after configuration, so a later player needs a fresh
                // native call and new files.
                DRMUtilities.deleteFile(new File(pathCert));
                DRMUtilities.deleteFile(new File(pathKey));
            }

        }

        // Check whether VideoShield is enabled.
        DRMError err = NativeErrorCode.toDrmError(nativeIsVideoShieldEnabled());
        // SUCCESS needs no further setup; NOT_SUPPORTED leads to setting the custom mode; any
        // other code aborts creation.
        if (err != DRMError.SUCCESS) {

            if (err == DRMError.NOT_SUPPORTED) {

                // Any failure while getting the key or setting the mode is rethrown as
                // INVALID_PARAMETER, keeping the original exception as the cause.
                try {
                    String cwbMd5Pass = Md5KeyGenerator.getMd5Key();

                    Map<String, String> lvMediaPlayerMode = new HashMap<String, String>();
                    // The key string is passed under this exact mode name and is not logged or
                    // kept after the call.
                    lvMediaPlayerMode.put("SetVsMode", cwbMd5Pass);
                    nativePlayer.setCustomMode(lvMediaPlayerMode);

                } catch (Exception e) {
                    throw new DRMAgentException("Error setting media player custom mode", DRMError.INVALID_PARAMETER, e);
                }

            } else {
                // The original error code from the native check is passed through unchanged.
                throw new DRMAgentException("Error getting VideoShield information", err);
            }
        }

        // Callbacks are bound to the main looper, whichever thread calls this method.
        return new NativeMediaPlayerWrapper(drmContent, PlayerType.NXP_LIFEVIBES, Looper.getMainLooper(), nativePlayer);
    }

	/**
     * Set the info listener
     * @param mediaPlayer
     * @param mediaPlayerWrapper
     * @param listener The info listener or null to reset.
     */
    static public void setOnInfoListener(MediaPlayer mediaPlayer, final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer mediaPlayerWrapper, final MediaPlayer.OnInfoListener listener) {
    	// The cast requires a player created by createPlayer above; any other native player throws
    	// ClassCastException.
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();

    	LVMediaPlayer.OnInfoListener wrappedListener = null;
    	// A null listener leaves wrappedListener null, which clears any listener already set on
    	// the native player.
    	if (listener != null) {
    		wrappedListener = new LVMediaPlayer.OnInfoListener() {
        		@Override
				public boolean onInfo(android.media.MediaPlayer mp, final int what, final int extra) {
					// Callers receive the wrapper instead of the android MediaPlayer passed by the
					// native side.
					return listener.onInfo(mediaPlayerWrapper, what, extra);
				}
			};
    	}

    	nativePlayer.setOnInfoListener(wrappedListener);
    }

    /**
     * Set the buffering update listener
     * @param mediaPlayer
     * @param mediaPlayerWrapper
     * @param listener The buffering update listener or null to reset.
     */
    static public void setOnBufferingUpdateListener(MediaPlayer mediaPlayer, final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer mediaPlayerWrapper, final MediaPlayer.OnBufferingUpdateListener listener) {
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();

    	LVMediaPlayer.OnBufferingUpdateListener wrappedListener = null;
    	if (listener != null) {
    		wrappedListener = new LVMediaPlayer.OnBufferingUpdateListener() {
        		@Override
				public void onBufferingUpdate(android.media.MediaPlayer mp, final int percent) {
        			listener.onBufferingUpdate(mediaPlayerWrapper, percent);
				}
			};
    	}

    	nativePlayer.setOnBufferingUpdateListener(wrappedListener);
		}    
    
    /**
     * Set the seek complete listener
     * @param mediaPlayer
     * @param mediaPlayerWrapper
     * @param listener The seek complete listener or null to reset.
     */
    static public void setOnSeekCompleteListener(MediaPlayer mediaPlayer, final DelegatingMediaPlayer mediaPlayerWrapper, final MediaPlayer.OnSeekCompleteListener listener) {
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();

    	LVMediaPlayer.OnSeekCompleteListener wrappedListener = null;
    	if (listener != null) {
    		wrappedListener = new LVMediaPlayer.OnSeekCompleteListener() {
        		@Override
				public void onSeekComplete(android.media.MediaPlayer mp) {
        			// The wrapper is told about the seek before the caller's listener runs, so the
        			// listener already sees the updated state.
        			mediaPlayerWrapper.signalSeekOccurred();
        			
        			listener.onSeekComplete(mediaPlayerWrapper);
				}
			};
    	}

    	nativePlayer.setOnSeekCompleteListener(wrappedListener);
    }    
    
	/**
     * Set the error listener
     * @param mediaPlayer
     * @param mediaPlayerWrapper
     * @param listener The error listener or null to reset.
     */
    static public void setOnErrorListener(MediaPlayer mediaPlayer, final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer mediaPlayerWrapper, final DRMContentImpl content, final MediaPlayer.OnErrorListener listener) {
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();

    	LVMediaPlayer.OnErrorListener wrappedListener = null;
    	if (listener != null) {
    		wrappedListener = new LVMediaPlayer.OnErrorListener() {
        		@Override
				public boolean onError(android.media.MediaPlayer mp, final int what, final int extra) {
					// Playback of the content is stopped before the caller's listener runs,
					// whatever that listener returns.
					content.stopPlayback();
					
					// The listener's result is returned unchanged to the native player.
					return listener.onError(mediaPlayerWrapper, what, extra);
				}
			};
    	}

    	nativePlayer.setOnErrorListener(wrappedListener);
    }
    
    /**
     * Set the completion listener
     * @param mediaPlayer
     * @param mediaPlayerWrapper
     * @param listener The completion listener or null to reset.
     */
    static public void setOnCompletionListener(MediaPlayer mediaPlayer, final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer mediaPlayerWrapper, final MediaPlayer.OnCompletionListener listener) {
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();

    	LVMediaPlayer.OnCompletionListener wrappedListener = null;
    	if (listener != null) {
    		wrappedListener = new LVMediaPlayer.OnCompletionListener() {
        		@Override
				public void onCompletion(android.media.MediaPlayer mp) {
					listener.onCompletion(mediaPlayerWrapper);
				}
			};
    	}

    	nativePlayer.setOnCompletionListener(wrappedListener);
    }    

    /**
     * Set the video size changed listener
     * @param mediaPlayer
     * @param mediaPlayerWrapper
     * @param listener The video size changed listener or null to reset.
     */    
    static public void setOnVideoSizeChangedListener(MediaPlayer mediaPlayer, final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer mediaPlayerWrapper, final MediaPlayer.OnVideoSizeChangedListener listener) {
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();

    	LVMediaPlayer.OnVideoSizeChangedListener wrappedListener = null;
    	if (listener != null) {
    		wrappedListener = new LVMediaPlayer.OnVideoSizeChangedListener() {
        		@Override
				public void onVideoSizeChanged(android.media.MediaPlayer mp, final int width, final int height) {
					listener.onVideoSizeChanged(mediaPlayerWrapper, width, height);
				}
			};
    	}

    	nativePlayer.setOnVideoSizeChangedListener(wrappedListener);
    }    
    
    
    /**
     * Set the prepared listener
     * @param mediaPlayer
     * @param mediaPlayerWrapper
     * @param listener The prepared listener or null to reset.
     */    
    static public void setOnPreparedListener(MediaPlayer mediaPlayer, final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer mediaPlayerWrapper, final MediaPlayer.OnPreparedListener listener) {
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();

    	LVMediaPlayer.OnPreparedListener wrappedListener = null;
    	if (listener != null) {
    		wrappedListener = new LVMediaPlayer.OnPreparedListener() {
        		@Override
				public void onPrepared(android.media.MediaPlayer mp) {
					listener.onPrepared(mediaPlayerWrapper);
				}
			};
    	}

    	nativePlayer.setOnPreparedListener(wrappedListener);
    }

    /**
     * Set the timed text listener
     * @param mediaPlayer
     * @param mediaPlayerWrapper
     * @param listener The timed text listener or null to reset.
     */    
    static public void setOnTimedTextListener(MediaPlayer mediaPlayer, final com.obmelia.drmagent.v2.mediaplayer.MediaPlayer mediaPlayerWrapper, final MediaPlayer.OnTimedTextListener listener) {
    	// The listener is stored on the wrapper on every API level, even when the native hookup
    	// below is skipped.
    	mediaPlayer.setOnTimedTextListener(listener);

    	// android.media.TimedText and the matching listener exist only from API level 16, so older
    	// levels stop here.
    	if (Build.VERSION.SDK_INT < 16) {
    		return;
    	}
    	    	
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();

    	android.media.MediaPlayer.OnTimedTextListener wrappedListener = null;
    	if (listener != null) {
    		wrappedListener = new android.media.MediaPlayer.OnTimedTextListener() {
        		@Override
				public void onTimedText(android.media.MediaPlayer mp, final TimedText text) {
					// Native timed text carries no timing here, so each subtitle gets NO_INTERVAL
					// and only its text.
					listener.onSubtitle(mediaPlayerWrapper, new Subtitle(Interval.NO_INTERVAL, text.getText()));
				}
			};
    	}

    	nativePlayer.setOnTimedTextListener(wrappedListener);
    }
    
    /**
     * Set the audio track
     * @param mediaPlayer
     * @param language The audio track to select.
     */
    static public void selectAudioTrack(MediaPlayer mediaPlayer, final String language) {
    	final LVMediaPlayer nativePlayer = (LVMediaPlayer) mediaPlayer.retrieveMediaPlayer();
    	nativePlayer.setAudioTrack(language);
    }
    
    static private native int nativeSetMediaPlayerSslData(MediaPlayerSslData sslData);
	
	/**
	 * Determines whether VideoShield is enabled for the application.
	 * @return A native error code, mapped to {@link DRMError#SUCCESS} or
	 *			{@link DRMError#NOT_SUPPORTED} when no error occurred.
	 */
	static private native int nativeIsVideoShieldEnabled();
}
