/*
 * Declares the playback contract used across this agent: a player is prepared, started, paused,
 * sought, stopped, reset and released, draws video onto a SurfaceHolder or Surface, and reports
 * events through the nested single-method listener interfaces, each with its own setter. Audio,
 * subtitle and video quality choices use the DRMContent track and level types, and timed text
 * arrives as whole Subtitle objects. The transport methods declare IllegalStateException for calls
 * made in a state the implementation does not accept.
 */
package com.obmelia.drmagent.v2.mediaplayer;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.util.List;

public interface MediaPlayer {

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    /**
     * Unlike the other listeners, this one receives a whole Subtitle rather than int codes, so the
     * cue's interval and text come with the event.
     */
    public interface OnTimedTextListener {
        void onSubtitle(MediaPlayer mp, Subtitle subtitle);
    }

    /**
     * MEDIA_INFO_UNKNOWN shares the value 1 with MEDIA_ERROR_UNKNOWN, so a bare int cannot tell an
     * info code from an error code; which listener received it has to be taken into account.
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    /**
     * Error codes mix positive values (1, 100, 200) with negative ones (-110 down to -1010), so
     * match exact values rather than testing a sign or range.
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    public static final int MEDIA_ERROR_TIMED_OUT = -110;

    /**
     * Further info codes; across both info blocks no value repeats, so any info code can be
     * matched on its own.
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    public static final int MEDIA_INFO_BANDWIDTH = 1002;
    public static final int MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE = 1003;

    /**
     * The values setVideoScalingMode is meant to take; what any other int does is left to the
     * implementation.
     */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    ///////////////////////////////////////////////////////////////////////////

    int getVideoWidth();

    int getVideoHeight();

    int getCurrentPosition();

    int getDuration();

    int getAudioSessionId();

    boolean isLooping();

    boolean isPlaying();

    /**
     * There is no matching setter for video quality levels, unlike audio and subtitle tracks.
     */
    List<DRMContent.VideoQualityLevel> getVideoQualityLevels();

    DRMContent.AudioTrack getAudioTrack();

    List<DRMContent.AudioTrack> getAudioTracks();

    void setAudioTrack(DRMContent.AudioTrack audioTrack);

    void setAudioTrack(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel);

    DRMContent.SubtitleTrack getSubtitleTrack();

    List<DRMContent.SubtitleTrack> getSubtitleTracks();

    void setSubtitleTrack(DRMContent.SubtitleTrack subtitleTrack);

    void enableCloseCaptions();

    void setupClosedCaptionTrack(int trackIndex, boolean enable);

    void attachAuxEffect(int effectId);

    void pause() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    /**
     * prepare() declares IOException while prepareAsync() declares none, so a failure during
     * asynchronous preparation cannot reach the caller as a checked exception from that call.
     */
    void prepare() throws IOException, IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    void reset();

    void release();

    /**
     * The target is given in milliseconds as an int, the same type getCurrentPosition and
     * getDuration return.
     */
    void seekTo(int msec) throws IllegalStateException;

    void setAudioSessionId(int sessionId) throws IllegalArgumentException, IllegalStateException;

    void setAuxEffectSendLevel(float level);

    void setDisplay(SurfaceHolder sh);

    void setLooping(boolean looping);

    /**
     * Takes this interface type, so the chained player must be another implementation of this
     * contract.
     */
    void setNextMediaPlayer(MediaPlayer next);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);

    void setOnTimedTextListener(OnTimedTextListener onTimedTextListener);

    void setSurface(Surface surface);

    void setVideoScalingMode(int videoScalingMode);

    void setVolume(float leftVolume, float rightVolume);

    void setWakeMode(Context context, int mode);

    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Returns the underlying player only as Object; callers have to cast it to the concrete type
     * the implementation returns, and a wrong guess fails at run time.
     */
    Object retrieveMediaPlayer();

}
