/*
 * Converts the agent's own parsed Smooth Streaming model into the player's
 * SmoothStreamingManifest. buildManifest copies the top-level timing and live fields and turns the
 * header system id into a protection element. It leaves the streams to buildStreamElements, which
 * emits the first video stream, then the audio streams the player accepts, then every text stream.
 * Tracks are chosen by bitrate through selectQualityIndices and buildTrackElements, which also
 * derives each track's MIME type from its FourCC.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.renderer;

import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.TrackElement;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.Chunk2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.QualityLevel;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.StreamIndex;
import com.obmelia.drmagent.v2.internal.util.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class SmoothStreamingManifestBuilder {

  public static SmoothStreamingManifest buildManifest(final boolean fullUrl,
                                                      final SmoothStreamingManifest2 smoothContent,
                                                      final List<DRMContent.VideoQualityLevel> videoQualityLevels) {
    // Build the protection element, if defined.
    SmoothStreamingManifest.ProtectionElement protectionElement = null;
    // The system id may be wrapped in braces; they are stripped first because UUID.fromString
    // accepts only the bare hyphenated form and throws IllegalArgumentException otherwise.
    if (smoothContent.hasProtection()) {
      String systemIdStr = smoothContent.getProtection().getHeader().getSystemId();
      if(systemIdStr.startsWith("{") && systemIdStr.endsWith("}")) {
    	  systemIdStr = systemIdStr.substring(1, systemIdStr.length() - 1);
      }
	  UUID uuid = UUID.fromString(systemIdStr);
	  protectionElement = new SmoothStreamingManifest.ProtectionElement(
              uuid, smoothContent.getProtectionData());
    }
    // Build the stream elements.
    final Long dvrWindowLength = smoothContent.getDvrWindowLength();
    // A null DVR window length and a null look-ahead fragment count are both passed as 0.
    return new SmoothStreamingManifest(1, 1, smoothContent.getTimeScale(),
        smoothContent.getDuration(), dvrWindowLength == null ? 0 : dvrWindowLength,
        toIntOrZero(smoothContent.getLookAheadFragmentCount()), smoothContent.isLive(),
        protectionElement, buildStreamElements(fullUrl, smoothContent, videoQualityLevels));
  }

  private static StreamElement[] buildStreamElements(final boolean fullUrl,
                                                     final SmoothStreamingManifest2 smoothContent,
                                                     final List<DRMContent.VideoQualityLevel> videoQualityLevels) {
    // Build the video element, if present.

    final List<StreamElement> streamElementList = new ArrayList<StreamElement>();
    final String baseUrl;

    String url = smoothContent.getEffectiveUrl().toString();

    // With fullUrl false, the base URL is what getUriWithoutQuery returns for the effective URL,
    // with a slash appended. Any exception, such as a URL that is not a valid URI, is rethrown as
    // a DRMAgentException with INVALID_STATE. With fullUrl true, the effective URL string is used
    // unchanged.
    if (!fullUrl) {
      try {
        url = UrlUtils.getUriWithoutQuery(smoothContent.getEffectiveUrl().toURI()) + "/";
      } catch (final Exception e) {
        throw new DRMAgentException("Could not convert URL to URI", DRMError.INVALID_STATE);
      }
    }

    baseUrl = url;

    // Only the first video stream is emitted, and only when hasNoStreams is false. Its last
    // chunk's duration is passed as the stream's final chunk duration, so the stream needs at
    // least one chunk.
    if (!smoothContent.hasNoStreams()) {
      final StreamIndex smoothVideoStream = smoothContent.getFirstVideoStream();
      final List<Chunk2> chunks = smoothVideoStream.getChunks();
      // Video is the only stream whose tracks are narrowed by the caller's quality levels and the
      // only one given max and display dimensions.
      streamElementList.add(new StreamElement(baseUrl, smoothVideoStream.getUrl(),
          StreamElement.TYPE_VIDEO,
          null, smoothVideoStream.getTimeScale(),
          smoothVideoStream.getName(),
          smoothVideoStream.getQualityLevelCount(), toIntOrZero(smoothVideoStream.getMaxWidth()),
          toIntOrZero(smoothVideoStream.getMaxHeight()),
          toIntOrZero(smoothVideoStream.getDisplayWidth()),
          toIntOrZero(smoothVideoStream.getDisplayHeight()),
          smoothVideoStream.getLanguage(), buildTrackElements(smoothVideoStream,
          selectQualityIndices(smoothVideoStream, videoQualityLevels)),
          getChunkStartTimes(smoothVideoStream),
          chunks.get(chunks.size() - 1).getDuration()));
    }

    // Build the audio elements.
    for (final StreamIndex smoothAudioStream : smoothContent.getAudioStreams()) {
      // Audio streams whose codec the player does not accept are skipped entirely. Kept ones pass
      // an empty level list, so all their tracks are selected, and they use zero for every
      // dimension.
      if (DRMUtilities.isAllowedByPlayer(smoothAudioStream.getCodecName())) {
        final List<Chunk2> chunks = smoothAudioStream.getChunks();
        streamElementList.add(new StreamElement(baseUrl, smoothAudioStream.getUrl(),
            StreamElement.TYPE_AUDIO,
            null, smoothAudioStream.getTimeScale(),
            smoothAudioStream.getName(),
            smoothAudioStream.getQualityLevelCount(), 0, 0, 0, 0,
            smoothAudioStream.getLanguage(), buildTrackElements(smoothAudioStream,
            selectQualityIndices(smoothAudioStream, Collections.<DRMContent.VideoQualityLevel>emptyList())),
            getChunkStartTimes(smoothAudioStream),
            chunks.get(chunks.size() - 1).getDuration()));
      }
    }

    // Build the text tracks.
    for (final StreamIndex smoothTextStream : smoothContent.getTextStreams()) {
      // Text streams get no codec check and a final chunk duration of 0, so their chunk list may
      // be empty.
      streamElementList.add(new StreamElement(baseUrl, smoothTextStream.getUrl(),
          StreamElement.TYPE_TEXT,
          null, smoothTextStream.getTimeScale(),
          smoothTextStream.getName(),
          smoothTextStream.getQualityLevelCount(), 0, 0, 0, 0,
          smoothTextStream.getLanguage(), buildTrackElements(smoothTextStream,
          selectQualityIndices(smoothTextStream,
              Collections.<DRMContent.VideoQualityLevel>emptyList())),
          getChunkStartTimes(smoothTextStream), 0));
    }

    return streamElementList.toArray(new StreamElement[streamElementList.size()]);
  }

  /**
   * Returns bitrates, not positions; buildTrackElements matches them against each level's bitrate.
   * With an empty request, every level's bitrate is returned; otherwise only requested bitrates
   * the stream actually has, in request order. For example, requesting 500000 and 2000000 against
   * levels 500000, 1000000 and 1500000 yields just 500000. If nothing matches, the list is empty
   * and the stream gets no tracks.
   */
  private static List<Integer> selectQualityIndices(final StreamIndex smoothStream,
                                                    final List<DRMContent.VideoQualityLevel> videoQualityLevels) {
    final List<Integer> list = new ArrayList<>();

    if (!videoQualityLevels.isEmpty()) {
      for (final DRMContent.VideoQualityLevel qualityLevel : videoQualityLevels) {
        for (final QualityLevel level : smoothStream.getQualityLevels()) {
          if (qualityLevel.mBitRate == level.getBitrate().intValue()) {
            list.add(qualityLevel.mBitRate);
          }
        }
      }
    } else {
      for (final QualityLevel level : smoothStream.getQualityLevels()) {
        list.add(level.getBitrate());
      }
    }

    return list;
  }

  private static int toIntOrZero(final Integer i) {
    return i == null ? 0 : i;
  }

  /**
   * Emits one track per quality level whose bitrate is in the list, in manifest order rather than
   * request order; two levels sharing a bitrate are both kept.
   */
  private static TrackElement[] buildTrackElements(final StreamIndex smoothStream,
                                                   final List<Integer> qualityIndices) {
    final List<TrackElement> trackElements = new ArrayList<TrackElement>();
    for (final QualityLevel qualityLevel : smoothStream.getQualityLevels()) {
      if (qualityIndices.contains(qualityLevel.getBitrate())) {
        // Codec private data, when present, becomes a single-entry initialization data array;
        // otherwise null is passed.
        final byte[][] csd = qualityLevel.getCodecPrivateData() != null
            ? new byte[][]{qualityLevel.getCodecPrivateData()} : null;
        final String fourCC = qualityLevel.getFourCC();
        // The FourCC sets the MIME type. H264, X264, AVC1 and DAVC give video/avc, the four AAC
        // variants give audio/mp4a-latm, and TTML or DFXP give application/ttml+xml, all compared
        // case-insensitively. EC-3 and AC-3 must match exactly. Any other FourCC yields a null
        // MIME type, and the FourCC itself must be non-null.
        trackElements.add(new TrackElement(toIntOrZero(qualityLevel.getIndex()),
            toIntOrZero(qualityLevel.getBitrate()),
            fourCC.equalsIgnoreCase("H264") || fourCC.equalsIgnoreCase("X264")
                || fourCC.equalsIgnoreCase("AVC1") || fourCC.equalsIgnoreCase("DAVC")
                ? "video/avc"
                : fourCC.equalsIgnoreCase("AAC") || fourCC.equalsIgnoreCase("AACL")
                    || fourCC.equalsIgnoreCase("AACH")
                    || fourCC.equalsIgnoreCase("AACP") ? "audio/mp4a-latm" :
                    fourCC.equalsIgnoreCase("TTML") ? "application/ttml+xml" :
                        fourCC.equalsIgnoreCase("DFXP") ? "application/ttml+xml" :
                            fourCC.equals("EC-3") ? "audio/eac3" :
                                fourCC.equals("AC-3") ? "audio/ac3" : null, csd,
            toIntOrZero(qualityLevel.getMaxWidth()),
            toIntOrZero(qualityLevel.getMaxHeight()),
            toIntOrZero(qualityLevel.getSamplingRate()), toIntOrZero(qualityLevel.getChannels())));
      }
    }
    return (trackElements.toArray(new TrackElement[trackElements.size()]));
  }

  /**
   * Collects each chunk's start time in chunk order, presized to the chunk count.
   */
  private static List<Long> getChunkStartTimes(final StreamIndex streamIndex) {
    final List<Long> chunkStartTimes = new ArrayList<Long>(streamIndex.getChunkCount());
    for (final Chunk2 chunk : streamIndex.getChunks()) {
      chunkStartTimes.add(chunk.getStartTime());
    }
    return chunkStartTimes;
  }

}
