package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.net.Uri;

import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.hls.HlsMasterPlaylist;
import com.obmelia.android.exoplayer.hls.HlsMediaPlaylist;
import com.obmelia.android.exoplayer.hls.HlsPlaylist;
import com.obmelia.android.exoplayer.hls.Variant;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.MediaType;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link HlsPlaylist2} to {@link HlsPlaylist} factory.
 */
public final class HlsPlaylistFactory {

  /**
   * Converts the {@link HlsPlaylist2} to a valid {@link HlsPlaylist} either {@link HlsMasterPlaylist}
   * or {@link HlsMediaPlaylist}.
   *
   * @param playlist To convert.
   * @return Either {@link HlsMasterPlaylist} or any subclass, {@link HlsMediaPlaylist} or any subclass
   * or an Exception.
   *
   * @throws Exception Something somewhere is wrong.
   */
  public static HlsPlaylist createPlaylist(HlsPlaylist2 playlist) throws Exception {
    // When the URL resolver is enabled, cached content is cleared and the playlist is loaded again
    // through the resolver without peeking.
    boolean useDisk = (Boolean) NativePlayerProperties.getProperty(NativePlayerProperties.HlsProperties.HlsExtensionProperties.HLS_EXTENSIONS_USE_URL_RESOLVER);
    if (useDisk){
      // Drop the cached content so the playlist is loaded again.
      ((HlsPlaylist2.PlaylistUrlResolver) playlist.getUrlResolver()).peekEnabled = false;
      playlist.content = null;
      playlist.resetState();
    }
    // autoLoad makes parsing fetch the content when none is cached, as happens after the reset
    // above.
    playlist.autoLoad = true;
    playlist.parseNoListener();
    Uri.parse(playlist.getPlaylistUrl().toString());

    // The naming is inverted from what it suggests: a playlist that is not a variant playlist is
    // the master and lists the variants.
    if (!playlist.variant) {
      // Return master playlist.
      return new HlsMasterPlaylist(
          playlist.getPlaylistUrl().toString(),
          buildVariants(playlist),
          Collections.emptyList()
      );
    }
    // Builds a media playlist starting at the playlist's media sequence, with a fixed version of 3.
    return new HlsMediaPlaylist(
        playlist.getPlaylistUrl().toString(),
        playlist.getMediaSequence(),
        playlist.getTargetDuration(),
        3,
        playlist.isLive(),
        buildSegments(playlist),
          playlist.getMediaFormat()
    );
  }

  /**
   * Creates a {@link HlsMasterPlaylist} from the audio renditions of the given playlist.
   *
   * @param playlist To be converted.
   * @return Created {@link HlsMasterPlaylist} from the playlist.
   *
   * @throws Exception Something somewhere is wrong.
   */
  public static HlsMasterPlaylist createMasterPlaylist(HlsPlaylist2 playlist) throws Exception {
    ArrayList<Variant> variants = new ArrayList<>();
    playlist.getRenditions().size();
    int renditionIndex = 0;

    // renditionIndex goes up for every rendition, including non-audio ones, so audio format IDs
    // can skip numbers, e.g. "0", "2".
    for (HlsPlaylist2 rendition : playlist.getRenditions()) {
      if (rendition.getMediaType() == MediaType.AUDIO) {
        variants.add(
            new Variant(
                rendition.getPlaylistUrl().toString(),
                new Format(
                    Integer.toString(renditionIndex),
                    "application/x-mpegURL",
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    playlist.getBandwidth()
                )
            )
        );
      }
      renditionIndex++;
    }
    return new HlsMasterPlaylist(
        playlist.getPlaylistUrl().toString(),
        variants,
        Collections.emptyList()
    );
  }

  /**
   * Helper method to build segment list for {@link HlsMediaPlaylist}.
   *
   * @param playlist To collect information from.
   * @return List of {@link HlsMediaPlaylist.Segment}s.
   */
  private static List<HlsMediaPlaylist.Segment> buildSegments(HlsPlaylist2 playlist) {
    List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();

    for (MediaSegment current : playlist.getSegments()) {
      String keyUri = null;
      String iv = null;

      // Dissect the available encryption data if any.
      if (current.isEncrypted()) {
        keyUri = current.getEncryption().getUri().toString();
        iv = current.getEncryption().getIv();
      }

      // Create segment
      segments.add(
          new HlsMediaPlaylist.Segment(
              current.getSourceUrl().toString(),

              // Current duration.
              current.getTotalDuration(),

              0,

              // Start time in microseconds.
              (long) (current.getStartsAt() * 1e6f),

              // Encryption flags
              current.isEncrypted(),
              keyUri,
              iv,

              // ByteRange
              (int) current.getByteRangeStart(),
              current.hasByteRange() ? (int) current.getByteRangeLength() : -1
          )
      );
    }

    return segments;
  }

  /**
   * Helper method to build the list of variants out of the playlist.
   *
   * @param playlist Master play rendition containing variant information.
   * @return List of {@link Variant}.
   */
  private static List<Variant> buildVariants(HlsPlaylist2 playlist) {
    List<Variant> variants = new ArrayList<>();
    int variantCount = 0;
    DRMContent.VideoQualityLevel quality;
    int height, width;
    HlsPlaylist2.Attribute codecs;

    for (
        HlsPlaylist2 current : playlist.getVariants()
        ) {
      // Populate variant width and height
      quality = current.getQualityLevel();
      height = 0;
      width = 0;
      // Audio-only or unknown quality levels leave width and height at 0.
      if (quality != null && quality != DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL) {
        height = quality.mHeight;
        width = quality.mWidth;
      }

      // Populate variant codecs
      codecs = (HlsPlaylist2.Attribute) current.getAttributes().get("CODECS");

      // Add the variant to the tracks
      variants.add(new Variant(current.getPlaylistUrl().toString(),
                               new Format(Integer.toString(variantCount++),
                                          "application/x-mpegURL",
                                          width,
                                          height,
                                          -1,
                                          -1,
                                          -1,
                                          current.getBandwidth(),
                                          null,
                                          codecs == null ? null : codecs.value)));
    }

    return variants;
  }
}
