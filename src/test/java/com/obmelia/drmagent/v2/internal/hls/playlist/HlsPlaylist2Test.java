/*
 * Tests HlsPlaylist2 by building it from a playlist URL and playlist text, from TestMedia fixtures
 * or inline strings, then parsing it and checking its getters. Media playlists get the public
 * variant flag set before parsing, while master playlists leave it unset. Parsing goes through
 * parseNoListener, or through parse with a listener such as PlaylistWriter or
 * KeyExtensionsParserCallback that receives the parsed content. One test swaps the static
 * DRMUtilities.agentConfiguration and restores it in a finally block, so other tests keep whatever
 * configuration they had.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.android.exoplayer.hls.HlsMediaPlaylist;
import com.obmelia.drmagent.v2.exceptions.MediaDescriptorParseException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.TestMedia;
import com.obmelia.drmagent.v2.internal.exoplayer.hls.HlsPlaylistFactory;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionsParserCallback;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * HLS playlists read from their text: a master playlist's variants and renditions, a media
 * playlist's segments with their byte ranges and keys, live against on-demand.
 */
@RunWith(RobolectricTestRunner.class)
public class HlsPlaylist2Test {

    /**
     * Expected URLs are rebuilt from this base, so resolved relative URIs can be compared as
     * strings.
     */
    private static final String BASE = "http://127.0.0.1:1/vod/";

    @Test
    public void masterPlaylistListsVariantsAndRenditions() throws Exception {
        final HlsPlaylist2 master = new HlsPlaylist2(new URL(BASE + "master.m3u8"), TestMedia.text("master.m3u8"));
        // Parsed without setting variant, so the master keeps it false, while the parser marks
        // each variant it creates as true.
        master.parseNoListener();

        final List<HlsPlaylist2> variants = master.getVariants();
        assertEquals(2, variants.size());
        assertEquals(800000, variants.get(0).getBandwidth());
        assertEquals(BASE + "high/index.m3u8", variants.get(1).getPlaylistUrl().toString());
        assertEquals("avc1.4d401f,mp4a.40.2", variants.get(1).getAttributes().get("CODECS").value);
        assertEquals(1280, variants.get(1).getQualityLevel().mWidth);
        assertTrue(variants.get(0).variant);
        assertFalse(master.variant);

        assertEquals(1, master.getRenditions().size());
        assertEquals(MediaType.AUDIO, master.getRenditions().get(0).getMediaType());
        assertEquals("en", master.getAudioTracks().get(0).mLanguage);
        assertFalse(master.isLive());
    }

    @Test
    public void mediaPlaylistSegmentsCarryByteRangesAndKeys() throws Exception {
        final HlsPlaylist2 media = new HlsPlaylist2(new URL(BASE + "low/index.m3u8"), TestMedia.text("media.m3u8"));
        // The flag must be set before parsing, as in every media-playlist test here.
        media.variant = true;
        media.parseNoListener();

        final List<MediaSegment> segments = media.getSegments();
        assertEquals(4, segments.size());
        // Segment numbers come from the playlist, not from list positions: the segment at index 0
        // is numbered 10.
        assertEquals(10, segments.get(0).getSegmentNumber());
        assertEquals(6, media.getTargetDuration());
        // Start times accumulate across segments: the third segment begins 12 s in, while the
        // whole playlist lasts 19.5 s against a 6 s target duration.
        assertEquals(12f, segments.get(2).getStartsAt(), 0.001f);
        assertEquals(19.5f, media.getTotalDuration(), 0.001f);

        // An explicit range, then one that follows on from it.
        assertEquals(0, segments.get(1).getByteRangeStart());
        assertEquals(1000, segments.get(1).getByteRangeLength());
        // A range with no offset of its own follows on from the previous one: 0 + 1000 gives a
        // start of 1000.
        assertEquals(1000, segments.get(2).getByteRangeStart());
        assertEquals(500, segments.get(2).getByteRangeLength());
        assertFalse(segments.get(0).hasByteRange());

        // The AES-128 key applies until METHOD=NONE; its URI is resolved against the playlist.
        assertTrue(segments.get(0).isEncrypted());
        // Resolved against the playlist's own directory, low/, rather than against the base.
        assertEquals(BASE + "low/keys/k1", segments.get(2).getEncryption().getUri().toString());
        // The IV is kept as the attribute text, with its 0x prefix.
        assertEquals("0x000102030405060708090a0b0c0d0e0f", segments.get(2).getEncryption().getIv());
        // After METHOD=NONE the segment carries no encryption at all, not an empty one.
        assertNull(segments.get(3).getEncryption());
        assertFalse(media.isLive());
    }

    @Test
    public void mediaPlaylistWithoutEndTagIsLive() throws Exception {
        // There is no EXT-X-ENDLIST, and that absence alone makes the playlist live.
        final String live = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\na.ts\n#EXTINF:2.0,\nb.ts\n";
        final HlsPlaylist2 media = new HlsPlaylist2(new URL(BASE + "live.m3u8"), live);
        media.variant = true;
        media.parseNoListener();

        assertTrue(media.isLive());
        assertEquals(2, media.getSegments().size());
    }

    @Test
    public void foreignKeyFormatAndPlaylistWithoutHeaderAreRejected() throws Exception {
        // The key tag itself is well formed, so only its KEYFORMAT value can cause the rejection.
        final String foreign = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"k\",KEYFORMAT=\"com.example.fairplay\",IV=0x01\n"
                + "#EXTINF:2.0,\na.ts\n#EXT-X-ENDLIST\n";
        try {
            new HlsPlaylist2(new URL(BASE + "a.m3u8"), foreign).parseNoListener();
            // Reached only if parsing returns normally, which turns a missing exception into a
            // failure.
            fail("only the identity key format is taken");
        } catch (MediaDescriptorParseException expected) {
        }
        try {
            // The segment lines are valid, but the first line is not the header.
            new HlsPlaylist2(new URL(BASE + "b.m3u8"), "#EXTINF:2.0,\na.ts\n").parseNoListener();
            fail("a playlist must start with #EXTM3U");
        } catch (MediaDescriptorParseException expected) {
        }
    }

    @Test
    public void writerWritesWhatTheParserReads() throws Exception {
        final HlsPlaylist2 media = new HlsPlaylist2(new URL(BASE + "low/index.m3u8"), TestMedia.text("media.m3u8"));
        media.variant = true;
        final PlaylistWriter writer = new PlaylistWriter();
        // The writer collects the parsed content as a listener, and its text is parsed again below
        // to check that byte ranges and keys survive the round trip.
        media.parse(writer);

        final HlsPlaylist2 again = new HlsPlaylist2(new URL(BASE + "low/index.m3u8"), writer.toString());
        again.variant = true;
        again.parseNoListener();
        assertEquals(4, again.getSegments().size());
        assertEquals(500, again.getSegments().get(2).getByteRangeLength());
        assertTrue(again.getSegments().get(1).isEncrypted());
        assertFalse(again.isLive());
    }

    @Test
    public void skippedLiveSegmentsKeepTheirMediaSequenceNumbers() throws Exception {
        // The configuration is static and shared, so it is saved here and put back in the finally
        // block, even if parsing throws.
        final DRMAgentConfiguration configuration = DRMUtilities.agentConfiguration;
        DRMUtilities.agentConfiguration = null;   // the defaults: skipping on, 40 s live target
        final StringBuilder live = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:100\n");
        // This builds ten 6 s segments numbered 100 to 109, for 60 s of content.
        for (int i = 0; i < 10; i++) {
            live.append("#EXTINF:6.0,\ns").append(100 + i).append(".ts\n");
        }
        final HlsPlaylist2 media = new HlsPlaylist2(new URL(BASE + "live.m3u8"), live.toString());
        media.variant = true;
        final HlsMediaPlaylist forPlayer;
        try {
            media.parseNoListener();
            // Both parsing and conversion run while the default configuration is in force.
            forPlayer = (HlsMediaPlaylist) HlsPlaylistFactory.createPlaylist(media);
        } finally {
            DRMUtilities.agentConfiguration = configuration;
        }

        // (60 - 40) / 6 = 3 segments skipped.
        assertEquals(103, media.getMediaSequence());
        // The first kept segment keeps its own number instead of being renumbered from 100.
        assertEquals(103, media.getSegments().get(0).getSegmentNumber());
        // the ExoPlayer's playlist keeps the number, so a reload's window lines up with the last
        assertEquals(103, forPlayer.mediaSequence);
    }

    @Test
    public void subtitleRenditionThatFailedValidationMatchesNoTrack() throws Exception {
        // The SUBTITLES tag carries only TYPE and URI.
        final HlsPlaylist2 master = new HlsPlaylist2(new URL(BASE + "master.m3u8"),
                "#EXTM3U\n#EXT-X-MEDIA:TYPE=SUBTITLES,URI=\"subs/en.m3u8\"\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n");
        master.parseNoListener();

        // The rendition is still listed, even though no subtitle track is matched to it below.
        assertEquals(1, master.getRenditions().size());
        assertNull(master.findSubtitleRendition(new DRMContent.SubtitleTrack("en", "English", DRMContent.SubtitleTrackType.SUBTITLE,
                Collections.<String, String>emptyMap(), DRMContent.FourCC.UNKNOWN)));
    }

    @Test
    public void kryptonKeyWithoutVersionTagParses() throws Exception {
        // There is no EXT-X-VERSION tag; INIT and KEY share the ID k1.
        final HlsPlaylist2 media = new HlsPlaylist2(new URL(BASE + "k.m3u8"), "#EXTM3U\n#EXT-X-TARGETDURATION:2\n"
                + "#EXT-X-KRYPTON-INIT:ID=k1,PAYLOAD=AAAA\n#EXT-X-KRYPTON-KEY:ID=k1,IV=0x000102030405060708090a0b0c0d0e0f\n"
                + "#EXTINF:2.0,\na.ts\n#EXT-X-ENDLIST\n");
        media.variant = true;
        final KeyExtensionsParserCallback callback = new KeyExtensionsParserCallback();
        media.parse(callback);

        // The callback ends up holding exactly one extension.
        assertEquals(1, callback.getExtensions().size());
    }
}
