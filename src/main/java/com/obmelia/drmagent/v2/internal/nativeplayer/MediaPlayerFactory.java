/*
 * Builds a client-facing MediaPlayer for one DRM content item by picking one of three backends
 * from the configured player type and wrapping it in a DelegatingMediaPlayer. For the NXP
 * LifeVibes backend alone, it also sets the data source here, with session cookies passed as
 * headers. Any failure is logged and reaches the caller as a DRMAgentException. Two helpers find
 * where an audio or subtitle track sits in a list, using the track helpers' sameness test rather
 * than equals.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoPlayerFactory;
import com.obmelia.drmagent.v2.internal.player.BasePlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;
import com.lifevibes.lvmediaplayer.LVMediaPlayer;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A helper class to be used on native platform player;
 */
public final class MediaPlayerFactory {

    //
    // Static fields
    //

    public static String TAG = "MediaPlayerHelper";

    //
    // Public static methods
    //

    public static MediaPlayer createMediaPlayer(Context context, URI url, DRMContentImpl drmContent) throws DRMAgentException
    {
        try
        {
            // First initialize native player
            BasePlayer player;
            // The configured player type picks the backend. It is read twice more below, to tag
            // the wrapper and to decide on the LifeVibes data-source step, so all three reads must
            // give the same answer.
            switch (DRMUtilities.getMediaPlayerType())
            {
                case NXP_LIFEVIBES: {
                    player = LVMediaPlayerHelper.createPlayer(context, drmContent);
                    break;
                }
                case EXOPLAYER: {
                    player = ExoPlayerFactory.preparePlayer(context, drmContent);
                    break;
                }
                default: {
                    // Any type other than the two cases above falls back to a new platform
                    // MediaPlayer tied to the main looper.
                    player = new NativeMediaPlayerWrapper(drmContent, PlayerType.ANDROID_NATIVE, Looper.getMainLooper(), new android.media.MediaPlayer());
                    break;
                }
            }

            // Next, delegate to wrapper
            MediaPlayer mediaPlayer = new DelegatingMediaPlayer(drmContent, DRMUtilities.getMediaPlayerType(), player);

            // Special handling for NXP LifeVibes
            if (DRMUtilities.getMediaPlayerType() == PlayerType.NXP_LIFEVIBES) {
                try {
                    // Only the LifeVibes path gets a data source in this method; the other
                    // backends are returned without one.
                    Map<String, String> cookies = new HashMap<>();
                    // The four cookies go in one header value, comma separated, as a map keeps one
                    // value per name.
                    cookies.put("Set-Cookie", "id=" + drmContent.getSessionID() + "; Domain=localhost; Path=/; Secure; HttpOnly"
                            + ", ID=" + UUID.randomUUID().toString() + "; Domain=localhost; Path=/; Secure; HttpOnly"
                            + ", SEGMENT=1; Domain=localhost; Path=/; Secure; HttpOnly"
                            + ", SEED=" + DRMUtilities.toHex(UUID.randomUUID().toString().getBytes()) + "; Domain=localhost; Path=/; Secure; HttpOnly");
                    cookies.put("x-hide-urls-from-log", "yes");
                    DRMUtilities.logInfo(TAG, "Setting data source to " + url.toString());
                    ((LVMediaPlayer)mediaPlayer.retrieveMediaPlayer()).setDataSource(context, Uri.parse(url.toString()), cookies);
                }
                catch (Exception e) {
                    // If the call that takes headers fails, the same URL is set again without
                    // cookies or headers, and any failure there goes to the outer catch blocks.
                    DRMUtilities.logError(TAG, "Could not find method which includes headers on the media player, will not be able to do much more: " + e.getMessage(), e);
                    ((android.media.MediaPlayer)mediaPlayer.retrieveMediaPlayer()).setDataSource(context, Uri.parse(url.toString()));
                }

            }

            return mediaPlayer;
        }
        catch (DRMAgentException e) {
            // expose it upstream as-is
            DRMUtilities.logError(TAG, "Error while initializing media player: " + e.getMessage(), e);
            // This is already the agent's own exception type, so it is rethrown unchanged instead
            // of being wrapped a second time.
            throw e;
        }
        catch (Exception e) {
            DRMUtilities.logError(TAG, "Error while initializing media player: " + e.getMessage(), e);
            // Every other exception, including an IOException from setDataSource, is wrapped so
            // callers only have to handle DRMAgentException.
            throw new DRMAgentException("Error while initializing media player: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the index of the passed in audio track from the list, or the list size if it is not found
     */
    public static int indexOfAudioTrack(List<DRMContent.AudioTrack> tracks, DRMContent.AudioTrack track)
    {
        // A linear scan that stops at the first track AudioTrackHelper.isSame accepts. A miss
        // returns tracks.size(), so a three-item list with no match gives 3 and an empty list
        // gives 0; callers must compare the result against the size, not -1.
        int i = 0;
        for (DRMContent.AudioTrack t : tracks) {
            if (AudioTrackHelper.isSame(t, track)) {
                return i;
            }
            i++;
        }
        return i;
    }

    public static int indexOfSubtitleTrack(List<DRMContent.SubtitleTrack> tracks, DRMContent.SubtitleTrack track)
    {
        // Same scan as for audio tracks, but using SubtitleTrackHelper.isSame; a miss also returns
        // the list size and never -1.
        int i = 0;
        for (DRMContent.SubtitleTrack t : tracks) {
            if (SubtitleTrackHelper.isSame(t, track)) {
                return i;
            }
            i++;
        }

        return i;
    }

}
