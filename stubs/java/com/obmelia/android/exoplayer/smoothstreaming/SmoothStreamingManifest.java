/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a SmoothStreaming manifest: its stream elements with their tracks and
 * chunk times, and its protection.
 */
package com.obmelia.android.exoplayer.smoothstreaming;

import android.net.Uri;

import com.obmelia.android.exoplayer.chunk.Format;

import java.util.List;
import java.util.UUID;

public class SmoothStreamingManifest {

    public final int majorVersion;
    public final int minorVersion;
    public final int lookAheadCount;
    public final boolean isLive;
    public final ProtectionElement protectionElement;
    public final StreamElement[] streamElements;
    public final long durationUs;
    public final long dvrWindowLengthUs;

    public SmoothStreamingManifest(int majorVersion, int minorVersion, long timescale, long duration, long dvrWindowLength,
                                   int lookAheadCount, boolean isLive, ProtectionElement protectionElement, StreamElement[] streamElements) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.lookAheadCount = lookAheadCount;
        this.isLive = isLive;
        this.protectionElement = protectionElement;
        this.streamElements = streamElements;
        this.durationUs = duration == 0 ? -1 : duration * 1000000L / timescale;
        this.dvrWindowLengthUs = dvrWindowLength == 0 ? -1 : dvrWindowLength * 1000000L / timescale;
    }

    public static final class ProtectionElement {
        public final UUID uuid;
        public final byte[] data;

        public ProtectionElement(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    public static final class TrackElement {
        public final Format format;
        public final byte[][] csd;

        public TrackElement(int index, int bitrate, String mimeType, byte[][] csd, int maxWidth, int maxHeight, int sampleRate,
                            int numChannels) {
            this.csd = csd;
            this.format = new Format(String.valueOf(index), mimeType, maxWidth, maxHeight, -1, numChannels, sampleRate, bitrate);
        }
    }

    public static final class StreamElement {
        public static final int TYPE_UNKNOWN = -1;
        public static final int TYPE_AUDIO = 0;
        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_TEXT = 2;

        private static final String URL_PLACEHOLDER_START_TIME = "{start time}";
        private static final String URL_PLACEHOLDER_BITRATE = "{bitrate}";

        public final int type;
        public final String subType;
        public final long timescale;
        public final String name;
        public final int qualityLevels;
        public final int maxWidth;
        public final int maxHeight;
        public final int displayWidth;
        public final int displayHeight;
        public final String language;
        public final TrackElement[] tracks;
        public final int chunkCount;

        private final String baseUri;
        private final String chunkTemplate;
        private final List<Long> chunkStartTimes;
        private final long lastChunkDuration;

        public StreamElement(String baseUri, String chunkTemplate, int type, String subType, long timescale, String name,
                             int qualityLevels, int maxWidth, int maxHeight, int displayWidth, int displayHeight, String language,
                             TrackElement[] tracks, List<Long> chunkStartTimes, long lastChunkDuration) {
            this.baseUri = baseUri;
            this.chunkTemplate = chunkTemplate;
            this.type = type;
            this.subType = subType;
            this.timescale = timescale;
            this.name = name;
            this.qualityLevels = qualityLevels;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.displayWidth = displayWidth;
            this.displayHeight = displayHeight;
            this.language = language;
            this.tracks = tracks;
            this.chunkStartTimes = chunkStartTimes;
            this.lastChunkDuration = lastChunkDuration;
            this.chunkCount = chunkStartTimes.size();
        }

        /** The index of the chunk that holds the time: the last chunk starting at or before it. */
        public int getChunkIndex(long timeUs) {
            final long time = timeUs * timescale / 1000000L;
            int index = 0;
            for (int i = 0; i < chunkCount; i++) {
                if (chunkStartTimes.get(i) <= time) {
                    index = i;
                }
            }
            return index;
        }

        public long getStartTimeUs(int chunkIndex) {
            return chunkStartTimes.get(chunkIndex) * 1000000L / timescale;
        }

        public long getChunkDurationUs(int chunkIndex) {
            final long duration = chunkIndex == chunkCount - 1 ? lastChunkDuration
                    : chunkStartTimes.get(chunkIndex + 1) - chunkStartTimes.get(chunkIndex);
            return duration * 1000000L / timescale;
        }

        /** The URI of a chunk: the template with the track's bitrate and the chunk's start time. */
        public Uri buildRequestUri(int track, int chunkIndex) {
            final String chunkUrl = chunkTemplate
                    .replace(URL_PLACEHOLDER_BITRATE, Integer.toString(tracks[track].format.bitrate))
                    .replace(URL_PLACEHOLDER_START_TIME, Long.toString(chunkStartTimes.get(chunkIndex)));
            return Uri.parse(baseUri.endsWith("/") ? baseUri + chunkUrl : baseUri + "/" + chunkUrl);
        }
    }
}
