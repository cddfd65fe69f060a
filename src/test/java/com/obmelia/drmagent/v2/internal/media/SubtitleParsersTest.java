/*
 * Checks that sideloaded subtitle files and TTML data turn into timed cues that a SubtitleManager
 * can look up by playback position in milliseconds. Each sideloaded test builds a SubtitleManager,
 * wraps it in a SideloadedSubtitleManagerImpl, adds a file for a track, and then queries the
 * manager directly. The TTML test calls the parser and SubtitleFactory without a manager. The last
 * test drives the manager's worker thread through a PlaybackSource and a queue, and checks that
 * un-pausing wakes it.
 */
package com.obmelia.drmagent.v2.internal.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.TestMedia;
import com.obmelia.drmagent.v2.internal.subtitles.SideloadedSubtitleManagerImpl;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sideloaded SRT and SUB subtitles and TTML cues become timed text on a track.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleParsersTest {

    /**
     * Only the name and FourCC differ between tracks, so which parser runs depends on the FourCC
     * passed. Language and type are fixed, and the attribute map is empty.
     */
    private static DRMContent.SubtitleTrack track(String name, DRMContent.FourCC fourCC) {
        return new DRMContent.SubtitleTrack("en", name, DRMContent.SubtitleTrackType.SUBTITLE,
                Collections.<String, String>emptyMap(), fourCC);
    }

    @Test
    public void sideloadedSrtIsTimedText() throws Exception {
        final SubtitleManager controller = new SubtitleManager();
        final SideloadedSubtitleManagerImpl sideloaded = new SideloadedSubtitleManagerImpl(controller);
        final DRMContent.SubtitleTrack srt = track("srt", DRMContent.FourCC.SRT);

        // The third argument is 500 here and 0 for the SUB file; the intervals asserted below are
        // the ones the manager reports after this call.
        sideloaded.addSubtitles(srt, TestMedia.open("sample.srt"), 500);

        assertTrue(sideloaded.hasSideloadedSubtitleTracks());
        // 1600 lies inside the reported 1500–3000 interval, so this lookup lands on the first cue.
        final Subtitle first = controller.getSubtitleAt(srt, 1600);
        assertEquals("Hello there", first.getFullText());
        assertEquals(1500, first.getInterval().getStart());
        assertEquals(3000, first.getInterval().getEnd());
        // A line break inside a cue comes back as CRLF, not as a bare newline.
        assertEquals("Second\r\nline", controller.getSubtitleAt(srt, 63500).getFullText());
        // A position with no cue gives null, not Subtitle.NO_SUBTITLE, so callers must check for
        // null.
        assertNull(controller.getSubtitleAt(srt, 10000));
    }

    @Test
    public void sideloadedSubUsesFortyMillisecondFrames() throws Exception {
        final SubtitleManager controller = new SubtitleManager();
        final SideloadedSubtitleManagerImpl sideloaded = new SideloadedSubtitleManagerImpl(controller);
        final DRMContent.SubtitleTrack sub = track("sub", DRMContent.FourCC.SUB);

        sideloaded.addSubtitles(sub, TestMedia.open("sample.sub"), 0);
        // The track is selected first so the test can show that clearing it also resets the
        // selection.
        sideloaded.selectTrack(sub);

        assertEquals(sub, sideloaded.getSelectedTrack());
        assertEquals("First cue", controller.getSubtitleAt(sub, 1000).getFullText());
        final Subtitle second = controller.getSubtitleAt(sub, 5000);
        assertEquals("Two\r\nlines", second.getFullText());
        // At 40 ms per frame, a start of 4000 ms is frame 100.
        assertEquals(4000, second.getInterval().getStart());

        // Clearing both drops the cues and resets the selection to NO_SUBTITLE_TRACK.
        sideloaded.clearSubtitles(sub);
        assertEquals(DRMContent.NO_SUBTITLE_TRACK, sideloaded.getSelectedTrack());
        assertNull(controller.getSubtitleAt(sub, 1000));
    }

    @Test
    public void ttmlCuesKeepTheirTimesAndBreaks() {
        // The first cue uses clock times. The second uses a tick count and a duration, so its end
        // is begin plus dur: 4000 + 1000 = 5000. The asserted 4000 ms for 40000000 ticks means
        // 10,000 ticks per millisecond when the document sets no tick rate.
        final String ttml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:01.500\" end=\"00:00:03.000\">One<br/>two</p>"
                + "<p begin=\"40000000t\" dur=\"1s\">Three</p></div></body></tt>";
        final List<SubtitleParser2.SubtitleCue> cues = SubtitleParser2.parse(ttml.getBytes());

        assertEquals(2, cues.size());
        assertEquals(1500, cues.get(0).begin);
        // The br element becomes CRLF, the same break the SRT and SUB parsers produce.
        assertEquals("One\r\ntwo", cues.get(0).text);
        assertEquals(4000, cues.get(1).begin);
        assertEquals(5000, cues.get(1).end);

        // The third argument shifts every cue, so 1500 + 10000 = 11500. With true passed, the
        // subtitles come back discardable.
        final List<Subtitle> subtitles = SubtitleFactory.create("t", cues, 10000, true);
        assertEquals(11500, subtitles.get(0).getInterval().getStart());
        assertTrue(subtitles.get(0).isDiscardable());
    }

    @Test
    public void byteOrderMarksTellTheEncoding() {
        // A three-byte EF BB BF mark means UTF-8.
        assertEquals(EncodingDetector.UTF8, EncodingDetector.detect(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a'}));
        assertEquals(EncodingDetector.UTF16_LE, EncodingDetector.detect(new byte[] {(byte) 0xFF, (byte) 0xFE, 'a', 0}));
        // FF FE is also the start of the UTF-32 LE mark. Only the two zero bytes after it separate
        // the cases, so the four-byte check must come before the two-byte one.
        assertEquals(EncodingDetector.UTF32_LE, EncodingDetector.detect(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 0}));
        // Plain text with no mark gives NONE rather than a guessed encoding.
        assertEquals(EncodingDetector.NONE, EncodingDetector.detect("1\n".getBytes()));
    }

    /**
     * The timeout fails the test, rather than hanging it, if the worker never wakes or never
     * stops.
     */
    @Test(timeout = 20000)
    public void resumingWakesThePausedWorkerAtOnce() throws Exception {
        final SubtitleManager controller = new SubtitleManager();
        final DRMContent.SubtitleTrack srt = track("srt", DRMContent.FourCC.SRT);
        new SideloadedSubtitleManagerImpl(controller).addSubtitles(srt, TestMedia.open("sample.srt"), 500);
        final BlockingQueue<Subtitle> shown = new LinkedBlockingQueue<Subtitle>();
        // The source always reports the SRT track at position 1600, so once running the worker
        // should show "Hello there". Every displayed value, including NO_SUBTITLE, lands in the
        // queue.
        controller.setSource(new SubtitleManager.PlaybackSource() {
            public DRMContent.SubtitleTrack getCurrentTrack() {
                return srt;
            }

            public long getPosition() {
                return 1600;
            }

            public void onSubtitle(Subtitle subtitle) {
                shown.add(subtitle);
            }
        });
        // Pausing before start makes the worker's first output the cleared display.
        controller.setPaused(true);
        controller.start();
        // Paused, the worker clears the display and sleeps.
        assertSame(Subtitle.NO_SUBTITLE, shown.poll(2, TimeUnit.SECONDS));

        controller.setPaused(false);
        // Two seconds is the whole wait, so resuming must wake the sleeping worker at once rather
        // than after its own sleep runs out.
        final Subtitle resumed = shown.poll(2, TimeUnit.SECONDS);
        // Stopping before the assertion ends the worker thread even when the assertion fails.
        controller.stop();
        assertEquals("Hello there", resumed.getFullText());
    }
}
