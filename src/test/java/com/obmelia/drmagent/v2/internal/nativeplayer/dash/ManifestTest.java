/*
 * Checks that Manifest.parse turns DASH MPD bytes into one SegmentIndex per representation, keyed
 * by representation id in tracks. The tests cover segment templates, segment lists with byte
 * ranges, timelines with open repeats, nested BaseURL elements and live manifests. Segment and
 * init URLs are resolved against the manifest URL given to the constructor. The last test checks
 * Chunk's loading handshake between two threads.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obmelia.drmagent.v2.internal.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A DASH manifest gives one segment index per representation, from a segment timeline or from a
 * fixed segment duration.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void representationsBecomeSegmentIndices() throws Exception {
        final Manifest manifest = new Manifest(new URL("http://127.0.0.1:1/dash/manifest.mpd"), null);
        manifest.parse(TestMedia.bytes("manifest.mpd"));

        // The live flag comes from the MPD's type attribute. The second dynamic test shows that
        // live also leaves endOfList false.
        assertFalse(manifest.live);
        assertEquals(2.0, manifest.bitrate, 0.001);
        assertEquals(2, manifest.tracks.size());

        final SegmentIndex video = manifest.tracks.get("v1");
        assertEquals("video/mp4", video.mimeType);
        assertEquals(500000, video.width);
        assertEquals(640, video.getVideoQualityLevel().mWidth);
        assertEquals(3, video.segments.size());
        // The third video segment is named by 4000 and the third audio one by 3. Both resolve
        // against the manifest's directory plus the representation's own folder.
        assertEquals("http://127.0.0.1:1/dash/v1/4000.m4s", video.segments.get(2).getLoadUrl().url.toString());
        assertEquals("http://127.0.0.1:1/dash/v1/init.mp4", video.initChunk.getLoadUrl().url.toString());

        final SegmentIndex audio = manifest.tracks.get("a1");
        assertEquals("audio/mp4", audio.mimeType);
        assertEquals(3, audio.segments.size());
        assertEquals("http://127.0.0.1:1/dash/a1/3.m4s", audio.segments.get(2).getLoadUrl().url.toString());
        // A static manifest marks its list as complete.
        assertTrue(audio.endOfList);
    }

    @Test
    public void dynamicSegmentListIsLiveAndKeepsByteRanges() throws Exception {
        // Timescale 1000 and duration 2000 give 2 s segments, so the second segment starts at 2.0
        // s. Every segment shares one file and differs only by byte range.
        final String mpd = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\" minimumUpdatePeriod=\"PT2S\"><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"v\" bandwidth=\"300000\" width=\"320\" height=\"180\">"
                + "<SegmentList timescale=\"1000\" duration=\"2000\"><Initialization sourceURL=\"v.mp4\" range=\"0-999\"/>"
                + "<SegmentURL media=\"v.mp4\" mediaRange=\"1000-1999\"/><SegmentURL media=\"v.mp4\" mediaRange=\"2000-2999\"/>"
                + "</SegmentList></Representation></AdaptationSet></Period></MPD>";
        final Manifest manifest = new Manifest(new URL("http://127.0.0.1:1/live/manifest.mpd"), null);
        manifest.parse(mpd.getBytes("UTF-8"));

        assertTrue(manifest.live);
        final SegmentIndex video = manifest.tracks.get("v");
        // In a dynamic manifest more segments may be added later, so the list stays open.
        assertFalse(video.endOfList);
        assertEquals(2, video.segments.size());
        // The location's toString appends "@" and the byte range. The other tests compare .url,
        // which holds the plain URL only.
        assertEquals("http://127.0.0.1:1/live/v.mp4@2000-2999", video.segments.get(1).getLoadUrl().toString());
        assertEquals(2.0, video.segments.get(1).startTime, 0.001);
        // The init chunk keeps the Initialization element's range the same way.
        assertEquals("http://127.0.0.1:1/live/v.mp4@0-999", video.initChunk.getLoadUrl().toString());
    }

    @Test
    public void representationBaseUrlsAreScopedAndOpenRepeatsRunToTheNextEntry() throws Exception {
        // BaseURLs nest: root/ resolves against /dash/, then v1/ or v2/ against that. The template
        // sits on the AdaptationSet and so serves both representations. The open repeat r=-1 runs
        // until the next S at 6000, giving 0, 2000 and 4000, plus 6000 from the last entry: 4
        // segments.
        final String mpd = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT8S\">"
                + "<BaseURL>root/</BaseURL><Period><AdaptationSet mimeType=\"video/mp4\">"
                + "<SegmentTemplate timescale=\"1000\" initialization=\"init.mp4\" media=\"$Time$.m4s\">"
                + "<SegmentTimeline><S t=\"0\" d=\"2000\" r=\"-1\"/><S t=\"6000\" d=\"2000\"/></SegmentTimeline></SegmentTemplate>"
                + "<Representation id=\"v1\" bandwidth=\"500000\"><BaseURL>v1/</BaseURL></Representation>"
                + "<Representation id=\"v2\" bandwidth=\"900000\"><BaseURL>v2/</BaseURL></Representation>"
                + "</AdaptationSet></Period></MPD>";
        final Manifest manifest = new Manifest(new URL("http://127.0.0.1:1/dash/manifest.mpd"), null);
        manifest.parse(mpd.getBytes("UTF-8"));

        assertEquals("http://127.0.0.1:1/dash/root/v1/init.mp4", manifest.tracks.get("v1").initChunk.getLoadUrl().url.toString());
        final SegmentIndex v2 = manifest.tracks.get("v2");
        assertEquals("http://127.0.0.1:1/dash/root/v2/0.m4s", v2.segments.get(0).getLoadUrl().url.toString());
        assertEquals(4, v2.segments.size());
    }

    @Test
    public void liveOpenRepeatRunsUpToNow() throws Exception {
        // availabilityStartTime is written in UTC, one hour before now, so "now" is 3,600,000 ms
        // into the stream.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With no later S entry, the open repeat runs up to now. Segments end by 3,600,000 when
        // their start is at most 3,598,000, so (3598000 − 3570000) / 2000 + 1 = 15.
        final String mpd = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\" minimumUpdatePeriod=\"PT2S\""
                + " availabilityStartTime=\"" + format.format(System.currentTimeMillis() - 3600000) + "\"><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"v\" bandwidth=\"300000\">"
                + "<SegmentTemplate timescale=\"1000\" media=\"$Time$.m4s\"><SegmentTimeline><S t=\"3570000\" d=\"2000\" r=\"-1\"/>"
                + "</SegmentTimeline></SegmentTemplate></Representation></AdaptationSet></Period></MPD>";
        final Manifest manifest = new Manifest(new URL("http://127.0.0.1:1/live/manifest.mpd"), null);
        manifest.parse(mpd.getBytes("UTF-8"));

        // The segments that have ended an hour in: the last 30 s, ending now.
        final SegmentIndex video = manifest.tracks.get("v");
        assertEquals(15, video.segments.size());
        assertEquals("http://127.0.0.1:1/live/3598000.m4s", video.segments.get(14).getLoadUrl().url.toString());
    }

    @Test(timeout = 5000)
    public void secondLoaderWaitsForTheFirst() throws Exception {
        // The null second argument is accepted by ChunkLocation here.
        final Chunk chunk = new Chunk(new ChunkLocation(new URL("http://127.0.0.1:1/dash/a.m4s"), null));
        // The first caller claims the chunk and is told to load it.
        assertTrue(chunk.startLoading());
        final ExecutorService other = Executors.newSingleThreadExecutor();
        // The second caller blocks inside startLoading. After 200 ms it must still be waiting
        // rather than having returned.
        final Future<Boolean> second = other.submit(chunk::startLoading);
        Thread.sleep(200);
        assertFalse(second.isDone());

        // Storing data releases the waiter. It gets false, so only the first caller ever loads the
        // chunk.
        chunk.storeData(new byte[] {1});
        assertFalse(second.get());
        // shutdown lets the executor's single thread end once the finished task is done.
        other.shutdown();
    }
}
