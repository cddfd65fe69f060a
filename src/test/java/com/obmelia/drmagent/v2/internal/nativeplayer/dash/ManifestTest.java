package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obmelia.drmagent.v2.internal.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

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

        assertFalse(manifest.live);
        assertEquals(2.0, manifest.bitrate, 0.001);
        assertEquals(2, manifest.tracks.size());

        final SegmentIndex video = manifest.tracks.get("v1");
        assertEquals("video/mp4", video.mimeType);
        assertEquals(500000, video.width);
        assertEquals(640, video.getVideoQualityLevel().mWidth);
        assertEquals(3, video.segments.size());
        assertEquals("http://127.0.0.1:1/dash/v1/4000.m4s", video.segments.get(2).getLoadUrl().url.toString());
        assertEquals("http://127.0.0.1:1/dash/v1/init.mp4", video.initChunk.getLoadUrl().url.toString());

        final SegmentIndex audio = manifest.tracks.get("a1");
        assertEquals("audio/mp4", audio.mimeType);
        assertEquals(3, audio.segments.size());
        assertEquals("http://127.0.0.1:1/dash/a1/3.m4s", audio.segments.get(2).getLoadUrl().url.toString());
        assertTrue(audio.endOfList);
    }
}
