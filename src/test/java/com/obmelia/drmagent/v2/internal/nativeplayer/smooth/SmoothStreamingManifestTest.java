/*
 * Tests SmoothStreamingManifest2, parsed from a manifest URL and raw bytes taken from a fixture or
 * from XML built inline. It checks the stream and chunk queries and codec filtering, which changes
 * the manifest in place. It also checks SmoothStreamingHelper.generateVariantPlaylist, whose
 * output is written to a PlaylistWriter and then parsed back with HlsPlaylist2 to check the
 * segments it describes.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.util.Base64;

import com.obmelia.drmagent.v2.internal.TestMedia;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

/**
 * A Smooth manifest parsed into its streams and chunks, narrowed to the player's codecs, and
 * turned into an HLS variant playlist of segments.
 */
@RunWith(RobolectricTestRunner.class)
public class SmoothStreamingManifestTest {

    /**
     * Each test parses afresh, so filters applied in one test never reach another.
     */
    private static SmoothStreamingManifest2 manifest() throws Exception {
        return SmoothStreamingManifest2.parse(new URL("http://127.0.0.1:1/smooth/Manifest"), TestMedia.bytes("manifest.ism.xml"));
    }

    @Test
    public void manifestStreamsAndChunks() throws Exception {
        final SmoothStreamingManifest2 manifest = manifest();

        assertFalse(manifest.isLive());
        assertFalse(manifest.isAudioOnly());
        final SmoothStreamingManifest2.StreamIndex video = manifest.getVideoStream();
        assertEquals(2, video.getQualityLevels().size());
        assertEquals(4, video.getChunks().size());
        // Times are in TimeScale units of 10,000,000 per second: four 2 s chunks put the fourth at
        // 6 s, or 60000000.
        assertEquals(60000000L, video.getChunks().get(3).startTime.longValue());
        // Passing null still yields an audio stream, here the one named audio_eng.
        assertEquals("audio_eng", manifest.getAudioStream(null).getName());
        assertEquals(2.0, video.getMaxChunkDuration(), 0.001);
    }

    @Test
    public void codecFiltersDropUnsupportedLevels() throws Exception {
        final SmoothStreamingManifest2 manifest = manifest();
        // Setting the codecs alone changes nothing, because the filters only take effect when
        // applyCodecFilters is called.
        manifest.setSupportedVideoCodecs("H264", "AVC1");
        manifest.setSupportedAudioCodecs("AACL");
        manifest.applyCodecFilters();

        assertEquals(1, manifest.getVideoStream().getQualityLevels().size());
        assertEquals(1000000, manifest.getVideoStream().getQualityLevels().get(0).getBitrate().intValue());

        // Filtering again, this time on the already filtered manifest, removes every video level,
        // and the manifest then reports itself as audio-only.
        manifest.setSupportedVideoCodecs("HEVC");
        manifest.applyCodecFilters();
        assertTrue(manifest.isAudioOnly());
    }

    @Test
    public void variantPlaylistGroupsChunksIntoSegments() throws Exception {
        final SmoothStreamingManifest2 manifest = manifest();
        final PlaylistWriter writer = new PlaylistWriter();
        // The playlist is built for the 1000000 bitrate level, which is also the last part of the
        // URL used below.
        SmoothStreamingHelper.generateVariantPlaylist(manifest, 1000000, 2, 40, null, writer);

        final HlsPlaylist2 variant = new HlsPlaylist2(new URL("http://127.0.0.1:1/p/1000000"), new String(writer.toByteArray()));
        variant.variant = true;
        variant.parseNoListener();

        // The four 2 s chunks come out as two 4 s segments, with a target duration of 4.
        assertEquals(2, variant.getSegments().size());
        assertEquals(4, variant.getTargetDuration());
        assertEquals(4f, variant.getSegments().get(1).getTotalDuration(), 0.001f);
        assertFalse(variant.isLive());
    }

    @Test
    public void liveManifestCarriesItsProtectionHeader() throws Exception {
        // The header is stored as UTF-16LE bytes, Base64-encoded into ProtectionHeader, and
        // getProtectionData must return those exact bytes.
        final byte[] header = "<WRMHEADER/>".getBytes("UTF-16LE");
        final String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\""
                + " Duration=\"0\" TimeScale=\"10000000\" IsLive=\"TRUE\" LookAheadFragmentCount=\"2\" DVRWindowLength=\"0\">"
                + "<StreamIndex Type=\"video\" Name=\"video\" Chunks=\"0\" QualityLevels=\"1\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
                + "<QualityLevel Index=\"0\" Bitrate=\"300000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\" CodecPrivateData=\"00\"/>"
                + "<c t=\"100000000\" d=\"20000000\"/><c d=\"20000000\"/></StreamIndex>"
                + "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">"
                + Base64.encodeToString(header, Base64.NO_WRAP) + "</ProtectionHeader></Protection></SmoothStreamingMedia>";
        final SmoothStreamingManifest2 manifest = SmoothStreamingManifest2.parse(new URL("http://127.0.0.1:1/live/Manifest"), xml.getBytes("UTF-8"));

        assertTrue(manifest.isLive());
        assertTrue(manifest.hasProtection());
        assertArrayEquals(header, manifest.getProtectionData());
        // The second chunk has no t attribute, so its start is the previous start plus its
        // duration: 100000000 + 20000000.
        assertEquals(120000000L, manifest.getVideoStream().getChunks().get(1).startTime.longValue());
        // a live manifest may leave its duration out
        assertEquals(0, SmoothStreamingManifest2.parse(new URL("http://127.0.0.1:1/live/Manifest"),
                xml.replace(" Duration=\"0\"", "").getBytes("UTF-8")).getDuration());
    }

    /** An on-demand manifest of the given video stream index, which holds two chunks. */
    private static SmoothStreamingManifest2 videoOnly(String streamIndexAttributes, String inside) throws Exception {
        // The extra attributes go right after Url, so a test can add or leave out Chunks, and
        // inside is placed before the QualityLevel.
        final String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\""
                + " Duration=\"40000000\" TimeScale=\"10000000\"><StreamIndex Type=\"video\" Name=\"video\" QualityLevels=\"1\""
                + " Url=\"QualityLevels({bitrate})/Fragments(video={start time})\"" + streamIndexAttributes + ">" + inside
                + "<QualityLevel Index=\"0\" Bitrate=\"300000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\" CodecPrivateData=\"00\"/>"
                + "<c t=\"0\" d=\"20000000\"/><c d=\"20000000\"/></StreamIndex></SmoothStreamingMedia>";
        return SmoothStreamingManifest2.parse(new URL("http://127.0.0.1:1/smooth/Manifest"), xml.getBytes("UTF-8"));
    }

    @Test
    public void streamIndexWithoutChunksAttributeCountsItsChunks() throws Exception {
        // Without a Chunks attribute, the count comes from the two c elements.
        assertEquals(2, videoOnly("", "").getVideoStream().getChunkCount().intValue());
    }

    @Test
    public void textInsideAnUnknownElementIsIgnored() throws Exception {
        // The Note element and its text neither add a chunk nor stop the parse.
        assertEquals(2, videoOnly(" Chunks=\"2\"", "<Note>made by hand</Note>").getVideoStream().getChunks().size());
    }
}
