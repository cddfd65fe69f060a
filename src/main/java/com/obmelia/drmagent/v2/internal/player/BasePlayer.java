/*
 * Base media player that keeps the DRM content, a Handler bound to a supplied looper, the player
 * type and a timed-text listener. Track and quality queries are answered straight from the DRM
 * content. The track-selection and closed-caption setters do nothing at this level. Subtitles
 * passed to deliverSubtitle are posted to the handler, so the listener runs on that looper's
 * thread.
 */
package com.obmelia.drmagent.v2.internal.player;

import android.os.Handler;
import android.os.Looper;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.List;

public abstract class BasePlayer implements MediaPlayer {

    protected DRMContentImpl drmContent;

    protected final Handler handler;

    protected PlayerType playerType;

    protected OnTimedTextListener timedTextListener;

    /**
     * All three arguments are checked with requireNonNull before any field is set, so the handler
     * and the delegating getters can rely on them.
     */
    public BasePlayer(final DRMContentImpl drmContent, final Looper mainLooper, final PlayerType playerType) {
        DRMUtilities.requireNonNull("drmContent", drmContent);
        DRMUtilities.requireNonNull("playerType", playerType);
        DRMUtilities.requireNonNull("mainLooper", mainLooper);

        this.playerType = playerType;
        this.drmContent = drmContent;

        // Setup handler to the specified looper
        handler = new Handler(mainLooper);
    }

    /**
     * Delivers information about a subtitle entity.
     *
     * @param subtitle
     *            The subtitle information.
     */
    public final void deliverSubtitle(final Subtitle subtitle) {
        // Check if a listener is attached
        if (timedTextListener != null) {
            // Forward to handler
            handler.post(new Runnable() {
                // Runs later on the looper thread. The listener is read again at that point
                // because setOnTimedTextListener may have replaced it or set it to null after
                // posting, and a null then drops the subtitle.
                @Override
                public final void run() {
                    // Check if listener is still valid
                    if (timedTextListener != null) {
                        timedTextListener.onSubtitle(BasePlayer.this, subtitle);
                    }
                }
            });
        }
    }

    @Override
    public void setOnTimedTextListener(final OnTimedTextListener listener) {
        // Passing null stops delivery, including subtitles that were already posted but have not
        // run yet.
        timedTextListener = listener;
    }

    /**
     * Each getter returns whatever drmContent returns, with no filtering at this level.
     */
    @Override
    public DRMContent.AudioTrack getAudioTrack() {
        return drmContent.getAudioTrack();
    }

    @Override
    public List<DRMContent.AudioTrack> getAudioTracks() {
        return drmContent.getAudioTracks();
    }

    @Override
    public DRMContent.SubtitleTrack getSubtitleTrack() {
        return drmContent.getSubtitleTrack();
    }

    @Override
    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return drmContent.getSubtitleTracks();
    }

    @Override
    public List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
        return drmContent.getVideoQualityLevels();
    }

    @Override
    public void setAudioTrack(DRMContent.AudioTrack audioTrack) {
    }

    @Override
    public void setAudioTrack(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel qualityLevel) {
    }

    @Override
    public void setSubtitleTrack(DRMContent.SubtitleTrack subtitleTrack) {
    }

    @Override
    public void enableCloseCaptions() {
    }

    @Override
    public void setupClosedCaptionTrack(int index, boolean enabled) {
    }
    
}
