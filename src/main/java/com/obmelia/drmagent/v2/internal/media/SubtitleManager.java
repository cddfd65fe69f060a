/*
 * Holds parsed subtitle cues per track and runs a background thread that shows the cue matching
 * the playback position. Cues arrive through addSubtitles or loadSideloadedSubtitles, which parses
 * bytes according to the track's format. injectSubtitles merges them in start order under
 * subtitleLock and interrupts the worker so it re-reads the list. The worker asks the
 * PlaybackSource for the current track and position, finds the cue with getSubtitleAt, pushes it
 * to onSubtitle and sleeps until the cue ends. Nothing is shown until start is called, and both
 * stop and reset end the thread.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SubtitleManager {
    private PlaybackSource source;
    /**
     * Cursor into the current track's list, kept between getSubtitleAt calls so that lookups at
     * rising positions resume where the last one stopped. It is set back to 0 whenever a cue is
     * removed or on reset.
     */
    private int searchIndex = 0;
    private Map<Interval, Subtitle> subtitlesByInterval = new HashMap<>();
    private Lock subtitleLock = new ReentrantLock();
    private Map<DRMContent.SubtitleTrack, TrackSubtitles> tracks = new HashMap<>();
    /**
     * Per-key sets of long values recorded by markLoaded and checked by isLoaded; reset empties
     * them all.
     */
    private Map<String, Set<Long>> loadedSegments = new HashMap<>();
    private Lock threadLock = new ReentrantLock();
    private String currentTrackName = null;
    public Thread workerThread;
    /**
     * Loop condition of the worker. stop clears it, and start sets it before launching a new
     * thread.
     */
    private boolean running = true;
    /**
     * Marked volatile so a change made by setPaused is seen by the worker without taking a lock.
     */
    private volatile boolean paused = false;

    /**
     * Supplies the worker with the current track and a position on the same millisecond scale as
     * the cue intervals, and receives each cue to show. onSubtitle also receives
     * Subtitle.NO_SUBTITLE while paused and on reset.
     */
    public interface PlaybackSource {
        DRMContent.SubtitleTrack getCurrentTrack();

        long getPosition();

        void onSubtitle(Subtitle subtitle);
    }

    /**
     * Per-track cue list plus its active flag. Only active tracks survive reset and are reported
     * by getActiveTracks.
     */
    private static final class TrackSubtitles {
        public boolean active;
        public ArrayList<Subtitle> subtitles;

        public TrackSubtitles(ArrayList<Subtitle> subtitles, boolean active) {
            this.subtitles = subtitles;
            this.active = active;
        }
    }

    private final class SubtitleWorker implements Runnable {
        private SubtitleWorker() {
        }

        /**
         * Loops until running is false. A pass needs a source, a non-empty list for the source's
         * current track, and no pause. If so, it keeps the shown cue while the position stays
         * inside it; otherwise it drops the cue and looks up a new one at the position. Injects,
         * setSource, setPaused and stop interrupt the thread, which cuts any sleep short.
         */
        @Override
        public final void run() {
            Subtitle current = null;
            while (SubtitleManager.this.running) {
                try {
                    DRMContent.SubtitleTrack currentTrack = SubtitleManager.this.source != null
                            ? SubtitleManager.this.source.getCurrentTrack() : DRMContent.NO_SUBTITLE_TRACK;
                    ArrayList<Subtitle> subtitles = SubtitleManager.this.getSubtitles(currentTrack);
                    if (SubtitleManager.this.source != null && !subtitles.isEmpty() && !SubtitleManager.this.paused) {
                        long position = SubtitleManager.this.source.getPosition();
                        // A negative position skips the lookup, but the sleep below still runs.
                        if (position >= 0L) {
                            (new Object[1])[0] = position;
                            // The shown cue is kept without another onSubtitle call while the
                            // position stays within its interval.
                            if (current == null || !current.getInterval().contains(position)) {
                                if (current != null) {
                                    // Discardable cues are removed once playback leaves them, so
                                    // later lookups no longer find them.
                                    if (current.isDiscardable()) {
                                        SubtitleManager.this.removeSubtitle(currentTrack, current);
                                    }
                                    current = null;
                                }
                                // The position is narrowed to int before the lookup, so values
                                // beyond the int range wrap.
                                Subtitle next = SubtitleManager.this.getSubtitleAt(currentTrack, (int) position);
                                if (next != null) {
                                    (new Object[1])[0] = next;
                                    SubtitleManager.this.source.onSubtitle(next);
                                    current = next;
                                }
                            }
                        }
                        // Sleep until the shown subtitle ends, or poll again shortly
                        long sleepMillis;
                        if (current == null) {
                            sleepMillis = 500L;
                        } else {
                            // For example, a cue ending at 5000 with position 3200 sleeps 1800 ms,
                            // and the next pass finds the position outside it. abs keeps the value
                            // non-negative when the position is already past the end.
                            sleepMillis = Math.abs(current.getInterval().getEnd() - position);
                        }
                        (new Object[1])[0] = sleepMillis;
                        Thread.sleep(sleepMillis);
                    } else {
                        // While paused, NO_SUBTITLE is sent on every idle pass, that is after each
                        // 25 s wait or each interrupt.
                        if (SubtitleManager.this.paused && SubtitleManager.this.source != null) {
                            SubtitleManager.this.source.onSubtitle(Subtitle.NO_SUBTITLE);
                        }
                        (new Object[1])[0] = 25000L;
                        // Long idle wait. Changes that do not interrupt the thread, such as the
                        // source switching its track, are noticed only when this wait ends.
                        Thread.sleep(25000L);
                    }
                } catch (InterruptedException e) {
                    // Woken up early to re-check the subtitles
                } catch (Exception e) {
                    // Other failures are logged and the loop goes on to the next pass.
                    DRMUtilities.logError("SubtitleManager", "Error while processing subtitles: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the list actually stored for the track, so callers that change it change the stored
     * cues. Unknown tracks and NO_SUBTITLE_TRACK get a fresh empty list that nothing keeps.
     */
    private ArrayList<Subtitle> getSubtitles(DRMContent.SubtitleTrack subtitleTrack) {
        if (subtitleTrack != DRMContent.NO_SUBTITLE_TRACK && this.tracks.containsKey(subtitleTrack)) {
            return this.tracks.get(subtitleTrack).subtitles;
        }
        return new ArrayList<>();
    }

    private void removeSubtitle(DRMContent.SubtitleTrack subtitleTrack, Subtitle subtitle) {
        this.subtitleLock.lock();
        try {
            ArrayList<Subtitle> subtitles = getSubtitles(subtitleTrack);
            if (subtitles.isEmpty()) {
                return;
            }
            if (subtitles.remove(subtitle)) {
                new StringBuilder("Removed subtitle: ").append(subtitle);
                // Removing a cue shifts later indices down by one, so the cursor restarts from the
                // beginning.
                this.searchIndex = 0;
            }
        } finally {
            this.subtitleLock.unlock();
        }
    }

    /**
     * Cues whose interval is already a key of subtitlesByInterval are left out. Only the first new
     * cue's start decides where the batch goes, and the batch goes in as one block in its given
     * order. If the last stored cue is before that start, the batch is appended. Otherwise it is
     * inserted ahead of the first stored cue that is not before the start.
     */
    private void injectSubtitles(DRMContent.SubtitleTrack subtitleTrack, List<Subtitle> list, boolean active) {
        if (list.isEmpty()) {
            DRMUtilities.logWarning("SubtitleManager", "No subtitles to inject", new Object[0]);
        } else {
            this.subtitleLock.lock();
            try {
                List<Subtitle> newSubtitles = new ArrayList<>();
                for (Subtitle subtitle : list) {
                    if (!this.subtitlesByInterval.containsKey(subtitle.getInterval())) {
                        newSubtitles.add(subtitle);
                    }
                }
                if (!newSubtitles.isEmpty()) {
                    ArrayList<Subtitle> stored = getSubtitles(subtitleTrack);
                    if (!stored.isEmpty()) {
                        long start = newSubtitles.get(0).getInterval().getStart();
                        if (stored.get(stored.size() - 1).getInterval().before(start)) {
                            stored.addAll(newSubtitles);
                        } else {
                            // Insert before the first stored subtitle that is not before the new start
                            ListIterator<Subtitle> iterator = stored.listIterator();
                            // The check on the last stored cue above sends the case where every
                            // cue is before the start to addAll, so this scan always stops inside
                            // the list instead of calling next() past its end.
                            for (Subtitle subtitle = iterator.next(); subtitle != null
                                    && subtitle.getInterval().before(start); subtitle = iterator.next()) {
                            }
                            // next() has already passed the stopping cue, so stepping back makes
                            // add() insert ahead of it and keeps the new cues in order.
                            iterator.previous();
                            for (Subtitle subtitle : newSubtitles) {
                                iterator.add(subtitle);
                            }
                        }
                    } else {
                        stored.addAll(newSubtitles);
                    }
                    logSubtitleInfo(stored);
                    // For a new track, this put is what stores the list, because getSubtitles
                    // returned an unstored empty list. It also replaces the track's active flag
                    // with the current caller's value.
                    this.tracks.put(subtitleTrack, new TrackSubtitles(stored, active));
                    if (this.workerThread != null) {
                        // Wakes the worker so it checks the position against the new list instead
                        // of finishing a sleep of up to 25 s.
                        this.workerThread.interrupt();
                    }
                } else {
                    DRMUtilities.logWarning("SubtitleManager", "No subtitles to inject after trimming", new Object[0]);
                }
            } finally {
                this.subtitleLock.unlock();
            }
        }
    }

    /**
     * A running worker is stopped and joined first, so only the new thread is left running. The
     * lock is reentrant, which lets stop take threadLock again while start holds it.
     */
    public final void start() {
        this.threadLock.lock();
        try {
            if (this.workerThread != null) {
                stop();
            }
            this.running = true;
            this.workerThread = new Thread(new SubtitleWorker());
            this.workerThread.start();
        } finally {
            this.threadLock.unlock();
        }
    }

    public final void stop() {
        this.threadLock.lock();
        try {
            // Cleared before the interrupt, so the woken worker finds the loop condition false.
            this.running = false;
            if (this.workerThread != null) {
                this.workerThread.interrupt();
                try {
                    // Waits for the worker's run to return. Called from the worker thread itself,
                    // join would wait on its own end and never return.
                    this.workerThread.join();
                } catch (InterruptedException e) {
                    DRMUtilities.logError("SubtitleManager", "Error while joining thread");
                }
            }
            this.workerThread = null;
        } finally {
            this.threadLock.unlock();
        }
    }

    public final void setSource(PlaybackSource playbackSource) {
        this.source = playbackSource;
        // Interrupts so the worker uses the new source at once instead of after its current sleep.
        interruptWorker();
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
        interruptWorker();
    }

    public final void markLoaded(String key, long value) {
        Set<Long> set = this.loadedSegments.get(key);
        // A key gets its set on first use, and a repeated value is stored only once.
        if (set == null) {
            set = new HashSet<>();
            this.loadedSegments.put(key, set);
        }
        set.add(Long.valueOf(value));
    }

    public final boolean isLoaded(String key, long value) {
        Set<Long> set = this.loadedSegments.get(key);
        return set != null && set.contains(Long.valueOf(value));
    }

    public final void interruptWorker() {
        if (this.workerThread != null) {
            this.workerThread.interrupt();
        }
    }

    public final boolean hasActiveTracks() {
        for (Map.Entry<DRMContent.SubtitleTrack, TrackSubtitles> entry : this.tracks.entrySet()) {
            if (entry.getValue().active) {
                return true;
            }
        }
        return false;
    }

    public final List<DRMContent.SubtitleTrack> getActiveTracks() throws Exception {
        List<DRMContent.SubtitleTrack> arrayList = new ArrayList<>();
        for (Map.Entry<DRMContent.SubtitleTrack, TrackSubtitles> entry : this.tracks.entrySet()) {
            if (entry.getValue().active) {
                arrayList.add(entry.getKey());
            }
        }
        return arrayList;
    }

    public final void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, List<Subtitle> list, boolean active) {
        DRMUtilities.requireNonNull("subtitleCollection", list);
        injectSubtitles(subtitleTrack, list, active);
    }

    public final boolean removeTrack(DRMContent.SubtitleTrack subtitleTrack) {
        // Clearing the name makes the next sideloaded load for a track with a non-empty name count
        // as a track change.
        if (subtitleTrack.mName == this.currentTrackName) {
            this.currentTrackName = "";
        }
        return this.tracks.remove(subtitleTrack) != null;
    }

    /**
     * Logs the count, the first start and the last end when detail logging is on. Those two values
     * are the real extremes only because the list is kept in start order.
     */
    private static void logSubtitleInfo(List<Subtitle> list) {
        if (DRMUtilities.isDetailLogging()) {
            DRMUtilities.logDebug("SubtitleManager", "Subtitle Information");
            DRMUtilities.logDebug("SubtitleManager", "  Total number:    %d", Integer.valueOf(list.size()));
            if (!list.isEmpty()) {
                DRMUtilities.logDebug("SubtitleManager", "  First Start:           %d", Long.valueOf(list.get(0).getInterval().getStart()));
                DRMUtilities.logDebug("SubtitleManager", "  Last End:             %d", Long.valueOf(list.get(list.size() - 1).getInterval().getEnd()));
                if (DRMUtilities.isDetailEnabled()) {
                    for (Subtitle subtitle : list) {
                        Object[] fields = {subtitle.getInterval().getStart(), subtitle.getInterval().getEnd(),
                                subtitle.getFullText()};
                    }
                }
            }
        }
    }

    /**
     * Drops every inactive track but keeps active ones with their cues, forgets all loaded
     * markers, and blanks the display with NO_SUBTITLE. It then stops the worker, so start must be
     * called again before cues are shown.
     */
    public final void reset() {
        this.subtitleLock.lock();
        try {
            this.subtitlesByInterval.clear();
            this.loadedSegments.clear();
            this.searchIndex = 0;
            // Keep only the tracks that are marked active
            Iterator<Map.Entry<DRMContent.SubtitleTrack, TrackSubtitles>> it = this.tracks.entrySet().iterator();
            while (it.hasNext()) {
                if (!it.next().getValue().active) {
                    it.remove();
                }
            }
            Subtitle noSubtitle = Subtitle.NO_SUBTITLE;
            if (this.source != null) {
                this.source.onSubtitle(noSubtitle);
            }
        } finally {
            this.subtitleLock.unlock();
        }
        // Outside the subtitle lock: the worker may be waiting for it, and stop joins the worker
        stop();
    }

    /**
     * The scan starts at searchIndex rather than 0, clamped to the last cue and rewound to 0 when
     * that cue is after the position, for example after a seek back. On a gap it steps back one
     * cue and returns null. For example, with cues 0-1000 and 2000-3000 at position 1500, cue 0
     * misses, cue 1 is after the position, so the index becomes 0 and null is returned.
     */
    public final Subtitle getSubtitleAt(DRMContent.SubtitleTrack subtitleTrack, long position) {
        this.subtitleLock.lock();
        try {
            ArrayList<Subtitle> subtitles = getSubtitles(subtitleTrack);
            logSubtitleInfo(subtitles);
            if (subtitles.isEmpty()) {
                return null;
            }
            if (this.searchIndex >= subtitles.size()) {
                this.searchIndex = subtitles.size() - 1;
            }
            if (subtitles.get(this.searchIndex).getInterval().after(position)) {
                this.searchIndex = 0;
            }
            while (this.searchIndex < subtitles.size()) {
                Subtitle subtitle = subtitles.get(this.searchIndex);
                if (subtitle.getInterval().contains(position)) {
                    return subtitle;
                }
                if (subtitle.getInterval().after(position)) {
                    if (this.searchIndex > 0) {
                        this.searchIndex--;
                    }
                    return null;
                }
                this.searchIndex++;
            }
            return null;
        } finally {
            this.subtitleLock.unlock();
        }
    }

    /**
     * Parses bytes according to the track's FourCC and injects the cues with the track marked
     * active. A change of track name first empties the stored list of the track being loaded. Any
     * failure, including the unsupported-format exception, is rethrown as a DRMAgentException with
     * MEDIA_DESCRIPTOR_PARSE_ERROR that keeps only the message.
     */
    public final void loadSideloadedSubtitles(DRMContent.SubtitleTrack subtitleTrack, byte[] data, long offset) {
        try {
            List list;
            DRMContent.FourCC subtitleFormat = subtitleTrack.mFourCC;
            if (this.currentTrackName == null || !subtitleTrack.mName.equals(this.currentTrackName)) {
                this.currentTrackName = subtitleTrack.mName;
                ArrayList<Subtitle> stored = getSubtitles(subtitleTrack);
                if (!stored.isEmpty()) {
                    DRMUtilities.logInfo("SubtitleManager", "Subtitle track change detected, clearing stored subtitles");
                    stored.clear();
                }
            }
            DRMUtilities.logDebug("SubtitleManager", "Parsing " + subtitleFormat + " subtitles - " + "sideloaded=true");
            switch (subtitleFormat) {
                case TTML:
                case DFXP:
                    list = SubtitleFactory.create(subtitleTrack.mName, SubtitleParser2.parse(data), offset, false);
                    break;
                case VTT:
                case SRT:
                    // VTT goes through the SRT parser. CUE_PATTERN accepts dot fractions and times
                    // without hours.
                    list = SrtParser.parse(data, offset);
                    break;
                case SUB:
                    list = SubParser.parse(data, offset);
                    break;
                default:
                    DRMUtilities.logError("SubtitleManager", "Parsing of subtitles with type " + subtitleFormat + " not supported!");
                    throw new DRMAgentException("Parsing of subtitles with type " + subtitleFormat + " not supported", DRMError.UNEXPECTED_CONTENT_ERROR);
            }
            DRMUtilities.logDebug("SubtitleManager", "Subtitle parsing finished.");
            if (!list.isEmpty()) {
                injectSubtitles(subtitleTrack, list, true);
            } else {
                DRMUtilities.logWarning("SubtitleManager", "parse: No subtitles extracted", new Object[0]);
            }
        } catch (Exception e) {
            throw new DRMAgentException(e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }
    }
}
