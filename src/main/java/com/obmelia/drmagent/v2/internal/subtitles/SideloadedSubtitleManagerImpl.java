/*
 * Takes subtitle tracks supplied by the app, either as a stream or as ready-made subtitles, and
 * passes them to the SubtitleManager. It records each added track once, so the app can ask whether
 * any exist. It keeps the selected track in its own field, and it interrupts the manager's worker
 * when the selection changes. Clearing a track removes it from the manager and from the list, and
 * unselects it if it was selected.
 */
package com.obmelia.drmagent.v2.internal.subtitles;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.SubtitleManager;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the subtitle tracks added from outside the media stream, hands their subtitles to the
 * content's subtitle controller and remembers which of them is selected.
 */
public final class SideloadedSubtitleManagerImpl implements SideloadedSubtitleManager {
    private static final String TAG = "SideloadedSubtitleManager";

    private final SubtitleManager subtitleController;
    private final List<DRMContent.SubtitleTrack> tracks = new ArrayList<DRMContent.SubtitleTrack>();
    /**
     * NO_SUBTITLE_TRACK means nothing is selected; it is also restored when the selected track is
     * cleared.
     */
    private DRMContent.SubtitleTrack selectedTrack = DRMContent.NO_SUBTITLE_TRACK;

    public SideloadedSubtitleManagerImpl(final SubtitleManager subtitleController) {
        // Fails at construction, so later calls can use the controller without checking it.
        DRMUtilities.requireNonNull("subtitleController", subtitleController);
        this.subtitleController = subtitleController;
    }

    /**
     * Reads the whole stream and parses it in the format named by the track's FourCC.
     */
    @Override
    public void addSubtitles(final DRMContent.SubtitleTrack track, final InputStream inputStream, final long synchronisationMillis) {
        DRMUtilities.requireNonNull("track", track);
        DRMUtilities.requireNonNull("inputStream", inputStream);

        final byte[] data;
        try {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            final byte[] chunk = new byte[4096];
            int read;
            // Reads in 4096-byte pieces until read returns -1; the stream is not closed here.
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            data = buffer.toByteArray();
        } catch (final IOException e) {
            DRMUtilities.logError(TAG, "Error while reading subtitles: " + e.getMessage(), e);
            // Logged and rethrown as IO_ERROR; the track is not added, because addTrack is never
            // reached.
            throw new DRMAgentException("Error while reading subtitles: " + e.getMessage(), DRMError.IO_ERROR, e);
        }

        // The controller loads the data before the track is listed, so if loading throws the track
        // is not recorded.
        this.subtitleController.loadSideloadedSubtitles(track, data, synchronisationMillis);
        addTrack(track);
    }

    @Override
    public void addSubtitles(final DRMContent.SubtitleTrack track, final List<Subtitle> subtitles) {
        DRMUtilities.requireNonNull("track", track);
        this.subtitleController.addSubtitles(track, subtitles, true);
        addTrack(track);
    }

    @Override
    public void clearSubtitles(final DRMContent.SubtitleTrack track) {
        this.subtitleController.removeTrack(track);
        // List removal uses equals, while the selection check below compares the same object
        // reference.
        this.tracks.remove(track);
        if (track == this.selectedTrack) {
            this.selectedTrack = DRMContent.NO_SUBTITLE_TRACK;
        }
    }

    @Override
    public boolean hasSideloadedSubtitleTracks() {
        return !this.tracks.isEmpty();
    }

    public DRMContent.SubtitleTrack getSelectedTrack() {
        return this.selectedTrack;
    }

    /**
     * Selects one of the sideloaded tracks, or none with NO_SUBTITLE_TRACK.
     */
    public void selectTrack(final DRMContent.SubtitleTrack track) {
        // Any track is accepted, including one that was never added here.
        this.selectedTrack = track;
        this.subtitleController.interruptWorker();
    }

    private void addTrack(final DRMContent.SubtitleTrack track) {
        // Adding subtitles again for the same track keeps a single list entry.
        if (!this.tracks.contains(track)) {
            this.tracks.add(track);
        }
    }
}
