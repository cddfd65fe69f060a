/*
 * Parses a Smooth Streaming XML manifest into a tree of Element subclasses and wraps it with
 * stream lookups, codec checks and live refresh. parse and load filter the bytes, detect their
 * encoding and call parseXml, whose pull-parser loop keeps a stack of open elements: a start tag
 * pushes one and reads its attributes, and an end tag pops it, hands it to its parent if accepted
 * and then calls onEnd. StreamIndex builds its chunk timeline as chunks arrive, while closing
 * audio and text streams also become DRMContent tracks. For live content refreshIfLive and
 * reparseStream parse a new manifest and renumber its chunks to continue the old indexes.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import android.util.Pair;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles parsing of a Smooth Streaming media descriptor.
 */

@SuppressWarnings("WeakerAccess")
public final class SmoothStreamingManifest2 {

    private static final String TAG = "SmoothStreamingManifest";
    /**
     * Bitrate 0 with every other field null, so compareTo places it below any level with a
     * positive bitrate.
     */
    public static final QualityLevel defaultQualityLevel = new QualityLevel(0);

    /* Data */
    private SmoothStreamingMedia manifest;
    /**
     * Built from the audio and text StreamIndex elements during the last successful parseXml and
     * replaced as a whole by each reparse; applyCodecFilters does not rebuild them.
     */
    private List<DRMContent.AudioTrack> audioTracks;
    private List<DRMContent.SubtitleTrack> subtitleTracks;
    /**
     * The requested URL; the cache key used by load, refreshIfLive and clearCache comes from it,
     * not from the redirect target.
     */
    private URL url;
    /**
     * Last hop of the redirect chain seen by load, or null; getEffectiveUrl prefers it.
     */
    private URL redirectedUrl;
    /**
     * Wall-clock milliseconds of the last parse or reparse, compared by refreshIfLive to throttle
     * reloads.
     */
    private long lastParsedAt;
    /**
     * FourCC lists set through the setters; while one is null, applyCodecFilters leaves that
     * stream type untouched.
     */
    private String[] supportedVideoCodecs;
    private String[] supportedAudioCodecs;

    /**
     * Reads the digits by hand, accumulating a negative total so the sign is applied once at the
     * end; a missing or empty attribute gives null. Example: "42" starts at -4, then -4*10-2 =
     * -42, times sign -1 gives 42; "-7" skips the minus, accumulates -7 and keeps sign 1.
     */
    private static Integer parseIntAttribute(XmlPullParser xpp, String attribute) {
        Integer value = null;
        final String stringValue = xpp.getAttributeValue(null, attribute);
        if (stringValue != null && stringValue.length() > 0) {
            int result = 0;
            final int length = stringValue.length();
            int i;
            final char firstChar = stringValue.charAt(0);
            i = 1;
            // The sign starts at -1 because the total is built as a negative number; a leading
            // minus keeps that negative total as it is.
            int sign = -1;
            if (firstChar == '-') {
                sign = 1;
            } else {
                result = '0' - firstChar;
            }
            for (; i < length; ++i) {
                result = result * 10 + '0' - stringValue.charAt(i);
            }
            value = sign * result;
        }
        return value;
    }

    /**
     * Same negative-accumulation parse as parseIntAttribute, in long arithmetic for tick values
     * such as t, d and Duration.
     */
    private static Long parseLongAttribute(XmlPullParser xpp, String attribute) {
        Long value = null;
        final String stringValue = xpp.getAttributeValue(null, attribute);
        if (stringValue != null && stringValue.length() > 0) {
            long result = 0;
            final int length = stringValue.length();
            int i;
            final char firstChar = stringValue.charAt(0);
            i = 1;
            long sign = -1;
            if (firstChar == '-') {
                sign = 1;
            } else {
                result = '0' - firstChar;
            }
            for (; i < length; ++i) {
                result = result * 10 + '0' - stringValue.charAt(i);
            }
            value = sign * result;
        }
        return value;
    }

    /**
     * Null for a missing or empty attribute, otherwise the bytes from DRMUtilities.hexToBytes.
     */
    private static byte[] parseHexAttribute(XmlPullParser xpp, String attribute) {
        byte[] value = null;
        final String stringValue = xpp.getAttributeValue(null, attribute);
        if (stringValue != null && stringValue.length() > 0) {
            value = DRMUtilities.hexToBytes(stringValue);
        }
        return value;
    }

    /* Data objects for parsing*/

    public static final class CustomAttributes extends Element {

        /**
         * Created on the first Attribute child, so it stays null when the element has none; a
         * repeated Name overwrites the earlier value in the HashMap.
         */
        private Map<String, String> attributes;

        /**
         * CustomAttributes has no attributes of its own; overriding keeps the base class from
         * throwing when parseDocument calls this.
         */
        @Override
        public void parseAttributes(XmlPullParser xpp) {

        }

        @Override
        protected void addChild(Element child) {
            // The cast holds because acceptsChild admits only Attribute, and parseDocument calls
            // addChild only after acceptsChild returns true.
            final Attribute attribute = (Attribute) child;
            if (attributes == null) {
                attributes = new HashMap<>();
            }
            attributes.put(attribute.name, attribute.value);
        }

        public boolean acceptsChild(Element child) {
            return child instanceof Attribute;
        }
    }

    public static final class SmoothStreamingMedia extends Element {

        private Integer majorVersion;
        private Integer minorVersion;
        private Integer timeScale; // Optional
        private Long duration; // Optional, live streams will not have
        /**
         * Boolean.parseBoolean gives true only for "true" ignoring case, and false for a missing
         * IsLive.
         */
        private boolean live;
        private Long dvrWindowLength;
        private Integer lookAheadFragmentCount;
        /**
         * StreamIndex children sorted by their Type attribute; each list stays null until its
         * first entry, and the getters substitute an empty list.
         */
        private List<StreamIndex> videoStreams;
        private List<StreamIndex> audioStreams;
        private List<StreamIndex> textStreams;

        private Protection protection;

        /**
         * Any other child makes this return false, so parseDocument drops it without calling
         * addChild.
         */
        public boolean acceptsChild(Element child) {
            return (child instanceof StreamIndex) ||
                    (child instanceof Protection);
        }

        @Override
        public void addChild(Element child) {
            if (child instanceof StreamIndex) {
                StreamIndex streamIndex = (StreamIndex) child;
                if ("video".equals(streamIndex.type)) {
                    if (videoStreams == null) {
                        videoStreams = new ArrayList<>();
                    }
                    videoStreams.add(streamIndex);
                } else if ("audio".equals(streamIndex.type)) {
                    if (audioStreams == null) {
                        audioStreams = new ArrayList<>();
                    }
                    audioStreams.add(streamIndex);
                } else if ("text".equals(streamIndex.type)) {
                    if (textStreams == null) {
                        textStreams = new ArrayList<>();
                    }
                    textStreams.add(streamIndex);
                } else {
                    // A StreamIndex whose Type is none of the three, or is missing, reaches
                    // Element.addChild, which throws IllegalStateException; parseXml reports that
                    // as a parse error.
                    super.addChild(child);
                }
            } else {
                // Only one Protection is kept; a later one replaces the earlier.
                protection = (Protection) child;
            }
        }

        @Override
        public void parseAttributes(XmlPullParser xpp) {

            majorVersion = parseIntAttribute(xpp, "MajorVersion");
            minorVersion = parseIntAttribute(xpp, "MinorVersion");
            timeScale = parseIntAttribute(xpp, "TimeScale");
            duration = parseLongAttribute(xpp, "Duration");
            live = Boolean.parseBoolean(xpp.getAttributeValue(null, "IsLive"));
            dvrWindowLength = parseLongAttribute(xpp, "DVRWindowLength");
            lookAheadFragmentCount = parseIntAttribute(xpp, "LookAheadFragmentCount");
            // Without TimeScale, ticks count 10,000,000 per second, so a Duration of 600,000,000
            // stands for 60 seconds.
            if (timeScale == null) timeScale = 10_000_000;
        }

        public Long getDuration() {
            return duration;
        }

        public boolean isLive() {
            return live;
        }

        public Integer getTimeScale() {
            return timeScale;
        }

        public Long getDvrWindowLength() {
            return dvrWindowLength;
        }

        public Integer getLookAheadFragmentCount() {
            return lookAheadFragmentCount;
        }

        public List<StreamIndex> getVideoStreams() {
            // Returns the held list itself, so callers such as filterCodecs edit the manifest;
            // with no video stream the shared immutable empty list comes back.
            return videoStreams != null ? videoStreams : Collections.<StreamIndex>emptyList();
        }

        public List<StreamIndex> getAudioStreams() {
            return (audioStreams != null) ? audioStreams : Collections.<StreamIndex>emptyList();
        }

        public List<StreamIndex> getTextStreams() {
            return (textStreams != null) ? textStreams : Collections.<StreamIndex>emptyList();
        }

        public Protection getProtection() {
            return protection;
        }
    }

    public static final class StreamIndex extends Element {

        /**
         * Decides which list of SmoothStreamingMedia this stream joins: "video", "audio" or
         * "text".
         */
        private String type;
        private String subtype;
        private String name;
        private String language;
        private Integer timeScale; // Required for Live
        private Integer maxWidth;
        private Integer maxHeight;
        private Integer displayWidth;
        private Integer displayHeight;
        private Integer qualityLevelCount;
        private Integer chunkCount; // Optional
        private Integer index;
        private String url;
        private List<QualityLevel> qualityLevels;
        private List<Chunk2> chunks;

        /**
         * addAudioTrack overwrites this with the FourCC of the stream's last quality level.
         */
        String codecName; // custom-defined hint at the content's codec

        // statistics
        private int chunkIndex = 0;
        /**
         * Counts every chunk added, copies made from r attributes included; onEnd reconciles
         * chunkCount against it when repeats were seen.
         */
        private int chunkCounter;
        private double maxChunkSeconds = 0D;
        private long durationSeconds = 0L;
        /**
         * Filled by addChild, which counts each chunk only when the next one arrives, and
         * completed by onEnd for the final chunk.
         */
        private long totalTicks = 0L;
        private long maxChunkTicks = 0L;
        /**
         * Start time given to a following chunk that has no t attribute: the current start plus
         * its duration.
         */
        private long nextChunkStart = 0L;
        /**
         * Becomes true once any chunk carried an r attribute, which changes how onEnd corrects
         * chunkCount.
         */
        private boolean hasRepeats = false;
        private Chunk2 lastChunk; // used for optional duration missing on some streams

        public double getMaxChunkSeconds() {
            return maxChunkSeconds;
        }

        /**
         * Alias of getMaxChunkSeconds; the value is in seconds.
         */
        public double getMaxChunkDuration() {
            return getMaxChunkSeconds();
        }

        public double getTotalDuration() {
            return getDurationSeconds();
        }

        /**
         * Total chunk ticks divided by the stream TimeScale, rounded to whole seconds by onEnd; 0
         * until onEnd runs.
         */
        public long getDurationSeconds() {
            return durationSeconds;
        }

        /**
         * Sum of chunk durations in this stream's own ticks, widened to double.
         */
        public double getTotalTicks() {
            return totalTicks;
        }

        /**
         * Once onEnd has run on a stream with chunks, this equals the number of chunks held,
         * whatever the Chunks attribute said.
         */
        public Integer getChunkCount() {
            return chunkCount;
        }

        public Integer getDisplayHeight() {
            return displayHeight;
        }

        public Integer getDisplayWidth() {
            return displayWidth;
        }

        public Integer getMaxHeight() {
            return maxHeight;
        }

        public Integer getMaxWidth() {
            return maxWidth;
        }

        public Integer getTimeScale() {
            return timeScale;
        }

        public String getCodecName() {
            return codecName;
        }

        public String getType() {
            return type;
        }

        public String getSubtype() {
            return subtype;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getLanguage() {
            return language;
        }

        public Integer getQualityLevelCount() {
            return qualityLevelCount;
        }

        /**
         * Never null: an immutable empty list stands in when no c element was parsed, otherwise
         * the held LinkedList comes back.
         */
        public List<Chunk2> getChunks() {
            final List<Chunk2> result;
            if (chunks != null) {
                result = chunks;
            } else {
                result = Collections.emptyList();
            }
            return result;
        }

        public List<QualityLevel> getQualityLevels() {
            final List<QualityLevel> result;
            if (qualityLevels != null) {
                result = qualityLevels;
            } else {
                result = Collections.emptyList();
            }
            return result;
        }

        @Override
        public boolean acceptsChild(Element child) {
            // Only QualityLevel and c children are kept; addChild treats every child that is not a
            // QualityLevel as a Chunk2 on that basis.
            return (child instanceof QualityLevel) || (child instanceof Chunk2);
        }

        /**
         * Runs after the end tag, once every child is in: adds the final chunk, which addChild
         * never counts because it counts each chunk only when its successor arrives, then derives
         * the second values and clears the parsing cursor.
         */
        @Override
        protected void onEnd() {
            if (chunks != null && !chunks.isEmpty()) {
                Chunk2 chunk = chunks.get(chunks.size() - 1);
                // A final chunk with no d and no following t has no way to get a length, so it
                // counts as 0 ticks.
                if (chunk.duration == null) {
                    chunk.duration = 0L;
                }
                totalTicks += chunk.duration;
                if (maxChunkTicks < chunk.duration) {
                    maxChunkTicks = chunk.duration;
                }
            }
            // Example: three chunks of 20,000,000 ticks at TimeScale 10,000,000 give totalTicks
            // 60,000,000, durationSeconds 6 and maxChunkSeconds 2.0.
            durationSeconds = Math.round((double) totalTicks / timeScale);
            maxChunkSeconds = (double) maxChunkTicks / timeScale;

            // reset the parsing state
            lastChunk = null;
            nextChunkStart = 0L;
            chunkIndex = 0;
            // Without r attributes the list size is the true count, so a missing or different
            // Chunks attribute is replaced by it.
            if (!hasRepeats && chunks != null && (chunkCount == null || chunkCount != chunks.size())) {
                DRMUtilities.logDebug(TAG, "Streaming index %s chunk count differs from actual chunks in the list, most likely live manifest (%d != %d)", this.name, chunkCount, chunks.size());
                chunkCount = chunks.size();
            }
            // With repeats, the counter that includes expanded copies is used the same way.
            if (hasRepeats && chunks != null && (chunkCount == null || chunkCount != chunkCounter)) {
                DRMUtilities.logDebug(TAG, "Streaming index %s chunk count differs from actual calculated chunks (%d != %d)", this.name, chunkCount, chunkCounter);
                chunkCount = chunkCounter;
            }
        }

        /**
         * Appends a quality level, or appends a chunk and fills in its timeline: a missing t comes
         * from nextChunkStart, a missing d is derived from the next chunk's t, gaps are flagged
         * and r expands into copies. Each chunk's ticks go into the statistics only when its
         * successor arrives, since its duration may be unknown until then.
         */
        @Override
        public void addChild(Element child) {
            if (child instanceof QualityLevel) {
                if (qualityLevels == null) {
                    qualityLevels = new ArrayList<>();
                }
                qualityLevels.add((QualityLevel) child);
                if (qualityLevelCount == null) {
                    qualityLevelCount = qualityLevels.size();
                }
            } else {
                if (chunks == null) {
                    chunks = new LinkedList<>();
                }
                Chunk2 chunk = (Chunk2) child;

                // sanity check
                if (chunks.size() > 0 && (chunk.startTime == null && chunk.duration == null)) {
                    DRMUtilities.logError(TAG, "Either the 'd' or 't' attribute must be specified in all <c> elements in the manifest");
                    throw new DRMAgentException("Either the 'd' or 't' attribute must be specified in all <c> elements in the manifest");
                }

                // start time is optional, only for the first chunk
                chunk.index = chunkIndex;
                // Example: t=0 d=20 followed by a c with only d=20 gives the second chunk
                // startTime 20, since nextChunkStart was moved to 0+20.
                if (chunk.startTime != null) {
                    nextChunkStart = chunk.startTime;
                } else {
                    chunk.startTime = nextChunkStart;
                }

                // this is a receding validation of last chunk, optional durations require
                // the startTime to be specified in the next element's attributes
                if (lastChunk != null && lastChunk.duration == null) {
                    // Example: t=0 without d followed by t=20 gives the first chunk a duration of
                    // 20.
                    lastChunk.duration = chunk.startTime - lastChunk.startTime;
                }

                // simple start time next for the chunk following the current one
                if (chunk.duration != null) {
                    nextChunkStart += chunk.duration;
                }

                // check optional duration last chunk during stream parsing, not at the end
                if (lastChunk != null && lastChunk.duration == null) {
                    if (chunk.startTime == null) {
                        DRMUtilities.logError(TAG, "If a <c> element has only the 't' attribute, the following element must also have this attribute");
                        throw new DRMAgentException("If a <c> element has only the 't' attribute, the following element must also have this attribute");
                    } else {
                        lastChunk.duration = chunk.startTime - lastChunk.startTime;
                    }
                }

                // try to match the chunk start times
                if (lastChunk != null && (lastChunk.startTime + lastChunk.duration) != chunk.startTime) {
                    // Example: previous chunk t=0 d=20 and this one t=25: 0+20 is not 25, so 5
                    // missing ticks are logged and this chunk is marked as a discontinuity.
                    DRMUtilities.logWarning(TAG, String.format("stream discontinuity detected between chunks #%d (%d) and #%d (%d), missing %d ticks",
                            lastChunk.index, lastChunk.startTime, chunk.index, chunk.startTime, chunk.startTime - (lastChunk.startTime + lastChunk.duration)));
                    chunk.discontinuity = true;
                }

                // add the previous chunk to statistics
                // (since each one has another one following it, we increment the index for each new one)
                if (lastChunk != null) {
                    // Counting the previous chunk here, once its duration is settled, counts each
                    // chunk once; onEnd adds the last one.
                    totalTicks += lastChunk.duration;
                    if (maxChunkTicks < lastChunk.duration) {
                        maxChunkTicks = lastChunk.duration;
                    }
                }

                // keep a counter for checking repeat chunks
                chunkIndex++;
                chunkCounter++;
                // r is the total number of occurrences, the original included: t=0 d=2 r=3 adds
                // copies at t=2 and t=4 with indexes following the original's and leaves
                // nextChunkStart at 6.
                Integer repeats = chunk.repeat;
                hasRepeats = hasRepeats || (repeats != null);
                lastChunk = chunk;
                chunks.add(chunk);
                // An r of 1, 0 or a negative value adds no copies.
                if (repeats != null) {
                    repeats -= 1; // offset since we already create one from the original
                    for (int i = 0; i < repeats; ++i) {
                        // create a new chunk and adjust the start index and duration
                        Chunk2 repeat = new Chunk2(chunk);
                        repeat.startTime = nextChunkStart;
                        repeat.repeat = 0;
                        repeat.index = chunkIndex;
                        // Each copy adds the previous chunk's ticks, which counts the original and
                        // every earlier copy; the final copy becomes lastChunk and is counted
                        // later like any other chunk.
                        totalTicks += lastChunk.duration;
                        nextChunkStart += lastChunk.duration;
                        chunkCounter++;
                        chunkIndex++;
                        chunks.add(repeat);
                        lastChunk = repeat;
                    }
                }
            }
        }

        @Override
        public void parseAttributes(XmlPullParser xpp) {
            /* These following attributes should not have null values:
             *   - TimeScale for Live Streams
             *   - MaxWidth for video
             *   - MaxHeight for video
             *   - DisplayWidth for video
             *   - DisplayHeight for video
             *   - Type
             *   - Name (for individual media tracks for transport streaming)
             */

            // TODO Should we verify other standard/required attributes as well?
            index = parseIntAttribute(xpp, "Index");
            chunkCount = parseIntAttribute(xpp, "Chunks");
            qualityLevelCount = parseIntAttribute(xpp, "QualityLevels");
            maxWidth = parseIntAttribute(xpp, "MaxWidth");
            maxHeight = parseIntAttribute(xpp, "MaxHeight");
            displayWidth = parseIntAttribute(xpp, "DisplayWidth");
            displayHeight = parseIntAttribute(xpp, "DisplayHeight");
            timeScale = parseIntAttribute(xpp, "TimeScale");
            // Each stream falls back to 10,000,000 ticks per second on its own; it does not take
            // the TimeScale of SmoothStreamingMedia.
            if (timeScale == null) timeScale = 10_000_000;
            type = xpp.getAttributeValue(null, "Type");
            language = xpp.getAttributeValue(null, "Language");
            subtype = xpp.getAttributeValue(null, "Subtype");
            name = xpp.getAttributeValue(null, "Name");
            // The FourCC attribute of the stream becomes codecName, the stream-level codec hint.
            codecName = xpp.getAttributeValue(null, "FourCC");
            url = xpp.getAttributeValue(null, "Url");

        }
    }

    /**
     * One encoding of a stream, with attributes from a QualityLevel element and optional
     * CustomAttributes; equals and hashCode cover all thirteen fields, so identical levels from
     * separate parses compare equal.
     */
    public static final class QualityLevel extends Element implements Comparable<Object> {

        private Integer index; // Index of QuaityLevel within StreamIndex
        private Integer bitrate;
        private Integer maxWidth;
        private Integer maxHeight;
        private Integer samplingRate;
        private Integer channels;
        private Integer bitsPerSample;
        private Integer packetSize;
        private Integer nalUnitLengthField; // Only needed for h264
        private String fourCC;
        private byte[] codecPrivateData; // Caller needs to know what standard this property is encoded in
        private Integer audioTag;

        /**
         * Set from a CustomAttributes child; findQualityLevel filters on it by name through
         * getCustomAttributes.
         */
        Map<String, String> customAttributes;

        @Override
        public int compareTo(Object other) {
            // Orders by bitrate, lower first: 500000 against 1500000 gives a negative result; both
            // bitrates must be non-null for the unboxing.
            return this.bitrate - ((QualityLevel) other).bitrate;
        }

        public QualityLevel() {
        }

        /**
         * Used for defaultQualityLevel; every other field stays null.
         */
        public QualityLevel(Integer bitrate) {
            this.bitrate = bitrate;
        }

        public Integer getBitrate() {
            return bitrate;
        }

        public Integer getChannels() {
            return channels;
        }

        public byte[] getCodecPrivateData() {
            return codecPrivateData;
        }

        /**
         * Never null: the shared empty map stands in when no custom attributes were parsed.
         */
        public Map<String, String> getCustomAttributes() {
            return customAttributes != null ? customAttributes : Collections.<String, String>emptyMap();
        }

        public String getFourCC() {
            return fourCC;
        }

        public Integer getIndex() {
            return index;
        }

        public Integer getMaxHeight() {
            return maxHeight;
        }

        public Integer getMaxWidth() {
            return maxWidth;
        }

        public Integer getSamplingRate() {
            return samplingRate;
        }

        @Override
        public boolean acceptsChild(Element child) {
            return child instanceof CustomAttributes;
        }

        @Override
        public void addChild(Element child) {
            final CustomAttributes customAttributesChild = (CustomAttributes) child;
            if (customAttributes == null) {
                customAttributes = new HashMap<>();
            }
            // Takes the child's map itself, which is null when the child held no Attribute
            // elements; getCustomAttributes covers that case.
            customAttributes = customAttributesChild.attributes;
        }

        @Override
        public void parseAttributes(XmlPullParser xpp) {
            /* These following attributes should not have null values:
             *   - Index         // Note: Could be optional
             *   - Bitrate
             *   - FourCC
             *
             * For Video Streams:
             *   - MaxWidth
             *   - MaxHeight
             *
             * For Audio Streams:
             *   - SamplingRate
             *   - Channels
             *   - BitsPerSample
             *   - PacketSize
             */

            index = parseIntAttribute(xpp, "Index");
            bitrate = parseIntAttribute(xpp, "Bitrate");
            maxWidth = parseIntAttribute(xpp, "MaxWidth");
            maxHeight = parseIntAttribute(xpp, "MaxHeight");

            samplingRate = parseIntAttribute(xpp, "SamplingRate");
            channels = parseIntAttribute(xpp, "Channels");
            bitsPerSample = parseIntAttribute(xpp, "BitsPerSample");
            packetSize = parseIntAttribute(xpp, "PacketSize");

            nalUnitLengthField = parseIntAttribute(xpp, "NALUnitLengthField");
            // NALUnitLengthField defaults to 4 when absent.
            if (nalUnitLengthField == null) nalUnitLengthField = 4;
            fourCC = xpp.getAttributeValue(null, "FourCC");
            // The FourCC attribute must be present; an empty value is replaced with AACL.
            if (fourCC.length() <= 0) {
                DRMUtilities.logDebug(TAG, "FourCC attribute is empty, setting to default value: AACL");
                fourCC = "AACL";
            }
            audioTag = parseIntAttribute(xpp, "AudioTag");
            // CodecPrivateData is hex text decoded to bytes, or null when absent.
            codecPrivateData = parseHexAttribute(xpp, "CodecPrivateData");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof QualityLevel)) return false;

            QualityLevel that = (QualityLevel) o;

            return !(audioTag != null ? !audioTag.equals(that.audioTag) : that.audioTag != null)
                    && !(bitrate != null ? !bitrate.equals(that.bitrate) : that.bitrate != null)
                    && !(bitsPerSample != null ? !bitsPerSample.equals(that.bitsPerSample) : that.bitsPerSample != null)
                    && !(channels != null ? !channels.equals(that.channels) : that.channels != null)
                    && Arrays.equals(codecPrivateData, that.codecPrivateData)
                    && !(customAttributes != null ? !customAttributes.equals(that.customAttributes) : that.customAttributes != null)
                    && !(fourCC != null ? !fourCC.equals(that.fourCC) : that.fourCC != null)
                    && !(index != null ? !index.equals(that.index) : that.index != null)
                    && !(maxHeight != null ? !maxHeight.equals(that.maxHeight) : that.maxHeight != null)
                    && !(maxWidth != null ? !maxWidth.equals(that.maxWidth) : that.maxWidth != null)
                    && !(nalUnitLengthField != null ? !nalUnitLengthField.equals(that.nalUnitLengthField) : that.nalUnitLengthField != null)
                    && !(packetSize != null ? !packetSize.equals(that.packetSize) : that.packetSize != null)
                    && !(samplingRate != null ? !samplingRate.equals(that.samplingRate) : that.samplingRate != null);
        }

        @Override
        public int hashCode() {
            int result = index != null ? index.hashCode() : 0;
            result = 31 * result + (bitrate != null ? bitrate.hashCode() : 0);
            result = 31 * result + (maxWidth != null ? maxWidth.hashCode() : 0);
            result = 31 * result + (maxHeight != null ? maxHeight.hashCode() : 0);
            result = 31 * result + (samplingRate != null ? samplingRate.hashCode() : 0);
            result = 31 * result + (channels != null ? channels.hashCode() : 0);
            result = 31 * result + (bitsPerSample != null ? bitsPerSample.hashCode() : 0);
            result = 31 * result + (packetSize != null ? packetSize.hashCode() : 0);
            result = 31 * result + (nalUnitLengthField != null ? nalUnitLengthField.hashCode() : 0);
            result = 31 * result + (fourCC != null ? fourCC.hashCode() : 0);
            result = 31 * result + (audioTag != null ? audioTag.hashCode() : 0);
            result = 31 * result + (codecPrivateData != null ? Arrays.hashCode(codecPrivateData) : 0);
            result = 31 * result + (customAttributes != null ? customAttributes.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "QualityLevel{" +
                    "audioTag='" + audioTag + '\'' +
                    ", index=" + index +
                    ", bitrate=" + bitrate +
                    ", maxWidth=" + maxWidth +
                    ", maxHeight=" + maxHeight +
                    ", samplingRate=" + samplingRate +
                    ", channels=" + channels +
                    ", bitsPerSample=" + bitsPerSample +
                    ", packetSize=" + packetSize +
                    ", nalUnitLengthField=" + nalUnitLengthField +
                    ", fourCC='" + fourCC + '\'' +
                    ", codecPrivateData=" + Arrays.toString(codecPrivateData) +
                    ", customAttributes=" + customAttributes +
                    "} " + super.toString();
        }
    }

    /**
     * One c element: a time slot of the stream in ticks with optional f children; repeat holds the
     * raw r value until StreamIndex.addChild expands it.
     */
    public static final class Chunk2 extends Element {

        Long duration;
        Integer index;
        Long startTime; // Can be omitted, must be present for first chunk (so, if not first chunk, just get start from previous Chunk + Duration)
        List<Fragment2> fragments;
        /**
         * Set by StreamIndex.addChild when this chunk's start does not meet the previous chunk's
         * end.
         */
        boolean discontinuity;
        Integer repeat;

        public Chunk2() {
            discontinuity = false;
        }

        /**
         * Copy used for r expansion: fragments are copied one by one, so copies share no Fragment2
         * objects with the source; StreamIndex.addChild then overwrites start, repeat and index.
         */
        public Chunk2(Chunk2 chunk) {
            this.discontinuity = false;
            this.startTime = chunk.startTime;
            this.duration = chunk.duration;
            this.index = chunk.index;
            this.discontinuity = chunk.discontinuity;
            this.repeat = chunk.repeat;
            if (chunk.fragments != null) {
                this.fragments = new ArrayList<>();
                for (Fragment2 fragment : chunk.fragments) {
                    this.fragments.add(new Fragment2(fragment));
                }
            }
        }

        public Long getDuration() {
            return duration;
        }

        public Integer getIndex() {
            return index;
        }

        public Long getStartTime() {
            return startTime;
        }

        @Override
        public void parseAttributes(XmlPullParser xpp) {
            // All three are optional here; StreamIndex.addChild resolves a missing t or d from the
            // neighbouring chunks.
            startTime = parseLongAttribute(xpp, "t");
            duration = parseLongAttribute(xpp, "d");
            repeat = parseIntAttribute(xpp, "r");
        }

        @Override
        protected void addChild(Element child) {
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            fragments.add((Fragment2) child);
        }

        public boolean acceptsChild(Element child) {
            return child instanceof Fragment2;
        }
    }

    /**
     * One f element under a chunk, holding its i and s attributes; it accepts no children.
     */
    public static final class Fragment2 extends Element {

        Integer index;
        Long startTime;

        public Fragment2() {
        }

        public Fragment2(Fragment2 fragment) {
            this.index = fragment.index;
            this.startTime = fragment.startTime;
        }

        @Override
        public void parseAttributes(XmlPullParser xpp) {
            index = parseIntAttribute(xpp, "i");
            startTime = parseLongAttribute(xpp, "s");
        }
    }

    /**
     * Holds only its ProtectionHeader child; getProtectionData decodes that header's text.
     */
    public static final class Protection extends Element {

        private ProtectionHeader header;

        @Override
        public void parseAttributes(XmlPullParser xpp) {
        }

        @Override
        public boolean acceptsChild(Element child) {
            return (child instanceof ProtectionHeader);
        }

        @Override
        protected void addChild(Element child) {
            // A later ProtectionHeader replaces an earlier one.
            header = (ProtectionHeader) child;
        }

        public ProtectionHeader getHeader() {
            return header;
        }
    }

    /**
     * One Name/Value pair inside CustomAttributes; it accepts no children.
     */
    public static final class Attribute extends Element {

        String name;
        String value;

        @Override
        public void parseAttributes(XmlPullParser xpp) {
            this.name = xpp.getAttributeValue(null, "Name");
            this.value = xpp.getAttributeValue(null, "Value");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Attribute)) return false;

            Attribute attribute = (Attribute) o;

            return !(name != null ? !name.equals(attribute.name) : attribute.name != null)
                    && !(value != null ? !value.equals(attribute.value) : attribute.value != null);
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

    /**
     * Keeps the SystemID attribute and the element text, which getProtectionData decodes as
     * Base64.
     */
    public static final class ProtectionHeader extends Element {

        String systemId;
        String data;

        @Override
        public void addText(String body) {
            // Only non-blank text outside ignored elements reaches here, filtered by
            // parseDocument.
            data = body;
        }

        public String getSystemId() {
            return systemId;
        }

        @Override
        public void parseAttributes(XmlPullParser xpp) {
            systemId = xpp.getAttributeValue(null, "SystemID");
        }
    }

    /* END Data objects for parsing */

    public abstract static class Element {

        /**
         * Every element type that parseDocument pushes overrides this; the base version throws, so
         * an unhandled type surfaces as a parse error.
         */
        public void parseAttributes(XmlPullParser parser) {
            throw new IllegalStateException("Unhandled attributes");
        }

        /**
         * Returning false makes parseDocument drop the child with only this warning; types without
         * their own override accept nothing.
         */
        public boolean acceptsChild(Element child) {
            DRMUtilities.logWarning(TAG, "Attempt to add element: " + child.getClass(), new Object[0]);
            return false;
        }

        /**
         * Called after the element has been offered to its parent; StreamIndex uses it to finish
         * its statistics.
         */
        protected void onEnd() {

        }

        /**
         * Reached when SmoothStreamingMedia gets a StreamIndex of unknown Type, or when a subclass
         * accepts a child without overriding this.
         */
        protected void addChild(Element child) {
            throw new IllegalStateException("Not a valid child element " + child.getClass() + " to " + getClass());
        }

        /**
         * Text inside any element except ProtectionHeader throws here, which parseXml reports as a
         * media descriptor parse error.
         */
        protected void addText(String body) {
            throw new IllegalStateException("Unhandled text: " + body);
        }
    }

    // All lists returned by the manifest SHALL NOT be null
    public List<StreamIndex> getAudioStreams() {
        return manifest.getAudioStreams();
    }

    public List<QualityLevel> getVideoQualityLevels() {
        // Levels of the first video stream only, or an empty list when there is no video stream.
        return manifest.getVideoStreams().isEmpty() ? Collections.<QualityLevel>emptyList()  : manifest.getVideoStreams().get(0).getQualityLevels();
    }

    public static String cacheKey(final URL url) {
        // The key depends only on the URL string, so load, refreshIfLive and clearCache address
        // the same cache entry.
        return CacheManager2.buildKey(url.toString(), "MEDIA-DESCRIPTOR", null);
    }

    /**
     * Entry point for bytes already in hand: filters them, detects the XML encoding, parses into a
     * new instance and stamps lastParsedAt; failures surface as DRMAgentException from parseXml.
     */
    public static SmoothStreamingManifest2 parse(final URL url, byte[] data) throws Exception {
        final long actionStart = System.currentTimeMillis();
        byte[] xmlData = DRMAgentImpl.filterMediaDescriptor(data, url);
        String encoding = DRMUtilities.getXmlEncodingName(xmlData);
        SmoothStreamingManifest2 presentation = new SmoothStreamingManifest2(url);
        presentation.parseXml(xmlData, encoding);
        DRMUtilities.logDebug(TAG, "SmoothStreaming manifest retrieved and parsed in %d millisecond(s)", (System.currentTimeMillis() - actionStart));
        presentation.lastParsedAt = System.currentTimeMillis();
        return presentation;
    }


    /**
     * Fetches the manifest through HttpDataRetriever under the URL's cache key with clearCache
     * left false, then parses it with parse.
     */
    public static SmoothStreamingManifest2 load(URL url) throws Exception {
        final long actionStart = System.currentTimeMillis();

        final String mediaDescriptorCacheKey = cacheKey(url);

        HttpDataRetriever.DataRequest dataRequest = new HttpDataRetriever.DataRequest(mediaDescriptorCacheKey, HttpDataRetriever.HttpMethod.GET, url, 0, true);
        dataRequest.clearCache = false;
        HttpDataRetriever.DataResult dataResult = HttpDataRetriever.fetch(dataRequest, null);

        byte[] data = dataResult.data;

        URL redirectedUrl = null;
        if (!dataResult.redirectUrls.isEmpty()) {
            // we will save the last redirected URL only
            redirectedUrl = dataResult.redirectUrls.get(dataResult.redirectUrls.size() - 1);
        }

        // when we get Live, we parse and clear everything
        SmoothStreamingManifest2 presentation = parse(url, data);
        if (redirectedUrl != null) {
            presentation.redirectedUrl = redirectedUrl;
        }
        // For live content the cache entry under this key is deleted once parsing has succeeded.
        if (presentation.manifest.isLive()) {
            DRMUtilities.logDebug(TAG, "Live or redirected stream found, will clear the cache");
            CacheManager2.deleteItem(mediaDescriptorCacheKey);
        }
        return presentation;
    }

    /**
     * The redirect target if load saw one, else the requested URL.
     */
    public URL getEffectiveUrl() {
        return redirectedUrl == null ? url : redirectedUrl;
    }

    /**
     * The throttle is the only condition checked before downloading again; the live flag is not
     * consulted here. Returns false without any network request when called too soon.
     */
    public boolean refreshIfLive() throws Exception {

        // this must return true if the live playlist has been reparsed, false otherwise

        // grab the bytes without cache
        final StreamIndex stream = manifest.getVideoStreams().get(0);
        final double maxChunkMs = stream.getMaxChunkSeconds() * 1000;
        final int clamp = (int) maxChunkMs;
        final long epoch = System.currentTimeMillis();

        // Example: a longest chunk of 2.0 s gives clamp 2000, so a call within 4000 ms of the last
        // parse returns false.
        if ((epoch - lastParsedAt) < (clamp * 2)) {
            DRMUtilities.logDebug(TAG, "Very agressive re-parse, will simply re-use existing manifest without reparsing");
            return false;
        } else {
            DRMUtilities.logDebug(TAG, "Reparsing the Live stream for URL [%s]", this.url);
        }

        final HttpDataRetriever.DataRequest dataRequest = new HttpDataRetriever.DataRequest(cacheKey(url), HttpDataRetriever.HttpMethod.GET, url, 0, false);
        dataRequest.clearCache = true;
        final HttpDataRetriever.DataResult dataResult = HttpDataRetriever.fetch(dataRequest, null);
        byte[] data = dataResult.data;
        // lastParsedAt moves only after reparseBytes returns, so a failed reparse leaves the
        // throttle open for the next call.
        reparseBytes(DRMAgentImpl.filterMediaDescriptor(data, url));
        lastParsedAt = System.currentTimeMillis();
        return true;
    }

    /**
     * Reads all bytes from the caller's stream and reparses them as they are, without the throttle
     * or the descriptor filtering that refreshIfLive applies.
     */
    public void reparseStream(final InputStream manifestStream) throws Exception {
        DRMUtilities.logDebug(TAG, "Reparsing the Live stream for URL [%s]", this.url);
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        StreamBufferUtils.copyStream(manifestStream, data, 0, 16555);
        reparseBytes(data.toByteArray());
        lastParsedAt = System.currentTimeMillis();
    }

    /**
     * parseXml swaps in the new tree only on success, so a parse failure leaves the old manifest
     * in place; an exception from the live checks below comes after the new manifest has already
     * replaced the old.
     */
    private void reparseBytes(final byte[] data) throws Exception {
        final SmoothStreamingMedia old = manifest;
        parseXml(data, DRMUtilities.getXmlEncodingName(data));

        // Check basic Live assumptions
        if (old.isLive()) {

            if (!this.manifest.isLive()) {
                String message = "Error after reparsing a Live stream: the new stream is not \"Live\" anymore.";
                DRMUtilities.logError(TAG, message);
                throw new DRMAgentException(message);
            }

            // Check for False Live
            // Note: the 1st video stream is taken as representative of all streams
            Long refTime1 = old.getVideoStreams().get(0).getChunks().get(0).startTime;
            Long refTime2 = this.manifest.getVideoStreams().get(0).getChunks().get(0).startTime;
            if (refTime1.equals(refTime2)) {
                DRMUtilities.logWarning(TAG, "Manifest seems to not have updated, maybe the encoder is gone: %d == %d", refTime1, refTime2);
            }

            // Stitch back the Old with the New
            realignChunkIndexes(old.getVideoStreams(), this.manifest.getVideoStreams());
            realignChunkIndexes(old.getAudioStreams(), this.manifest.getAudioStreams());
            realignChunkIndexes(old.getTextStreams(), this.manifest.getTextStreams());

        }
    }

    /**
     * For each new stream, finds the old one with the same Name and renumbers the new chunks so a
     * chunk at a given start time keeps its old index. Example: old indexes 0 to 9 at starts 0,
     * 20, ..., 180 and a new list starting at 60 make the new chunks 3, 4, 5 and onward.
     */
    private void realignChunkIndexes(final List<StreamIndex> oldStreamIndexes, final List<StreamIndex> newStreamIndexes) {
        for (StreamIndex newStreamIndex : newStreamIndexes) {
            final String newName = newStreamIndex.getName();
            StreamIndex found = null;
            for(StreamIndex oldStreamIndex : oldStreamIndexes) {
                // Old streams need a non-null Name here, since equals is called on it.
                if (oldStreamIndex.getName().equals(newName)) {
                    found = oldStreamIndex;
                    DRMUtilities.logDebug(TAG, "Reparsing a Live stream: identified the old stream index [%s]", newName);
                    break;
                }
            }
            if (found == null) {
                throw new DRMAgentException("Error after reparsing a Live stream: the new stream doesn't contain the stream index [ " + newName + " ] anymore.");
            }

            Integer correspondingChunkIndex = null;
            // The new stream must contain at least one chunk.
            Chunk2 newFirstChunk = newStreamIndex.getChunks().get(0);

            // Search for the same startTime in the old stream
            for (Chunk2 oldStreamChunk : found.getChunks()) {
                if (newFirstChunk.startTime.equals(oldStreamChunk.startTime)) {
                    correspondingChunkIndex = oldStreamChunk.index;
                    DRMUtilities.logDebug(TAG, "Reparsing a Live stream: identified the first new chunk index [%d] (position [%d] in the old array.", correspondingChunkIndex, found.getChunks().indexOf(oldStreamChunk));
                    break;
                }
            }

            // We should really have an exact timecode match
            if (correspondingChunkIndex == null) {

                // Check that the stream discontinuity is not from either a backward or a forward jump in time
                Chunk2 oldLastChunk = found.getChunks().get(found.getChunks().size() - 1);
                Long oldLastTime = oldLastChunk.startTime;

                // Back in time
                if (newFirstChunk.startTime < oldLastTime) {
                    throw new DRMAgentException("Error after reparsing a Live stream: first new chunk index cannot be identified for stream index name [" + newName + "].");
                }

                // Maybe we are validating at the perfect time
                else if (newFirstChunk.startTime.equals(oldLastTime + oldLastChunk.duration)) {
                    correspondingChunkIndex = oldLastChunk.index + 1;
                    DRMUtilities.logDebug(TAG, "Reparsing a Live stream: the first new chunk index [%d] is the very next after the old last chunk.", correspondingChunkIndex);
                }

                // A forward jump in time between the old and the new
                else {

                    // Example: the old list ends at 200,000,000 and the new one starts at
                    // 225,000,000 with manifest TimeScale 10,000,000: 25,000,000 ticks, or 2500
                    // ms. The new chunks keep the indexes of their own parse, starting at 0.
                    long stillMissed = newFirstChunk.startTime - (oldLastTime + oldLastChunk.duration);
                    long stillMissedMs = stillMissed * 1000 / manifest.getTimeScale();

                    DRMUtilities.logWarning(TAG, "Error after reparsing a Live stream: The old and new stream indexes name [%s] do not overlap, the difference is: [%d] ms.", newName, stillMissedMs);

                }
            }

            // Now, re-index ALL chunks from the 1st matching index.
            if (correspondingChunkIndex != null) {
                for (Chunk2 newChunk : newStreamIndex.getChunks()) {
                    newChunk.index = correspondingChunkIndex++;
                }
            }
        }
    }

    /**
     * Builds into a fresh root and fresh track lists and assigns the fields only after
     * parseDocument completes, so a failure leaves the previous state untouched. DRMAgentException
     * passes through; anything else, such as XmlPullParserException or IllegalStateException from
     * Element, is wrapped with MEDIA_DESCRIPTOR_PARSE_ERROR.
     */
    private void parseXml(byte[] data, String encoding) {
        // Note: There is no need to worry about closing this reader, since it just wraps
        // the byte array passed in (which doesn't need to be closed)
        InputStream in = new ByteArrayInputStream(data);

        List<DRMContent.AudioTrack> audioTracks = new ArrayList<>();
        List<DRMContent.SubtitleTrack> subtitleTracks = new ArrayList<>();

        Stack<Element> elementStack = new Stack<>();
        SmoothStreamingMedia smoothStreamingMedia = new SmoothStreamingMedia();
        try {

            parseDocument(encoding, in, audioTracks, subtitleTracks, elementStack, smoothStreamingMedia);

            this.manifest = smoothStreamingMedia;
            this.audioTracks = audioTracks;
            this.subtitleTracks = subtitleTracks;

            // Runs only with detail logging enabled and only reads the new state.
            if (DRMUtilities.isDetailEnabled()) {
                dumpManifestInfo(this);
            }
        } catch (DRMAgentException dae) {
            DRMUtilities.logError(TAG, "Error while parsing XML: " + dae.getMessage(), dae);
            throw dae;
        } catch (Exception ex) {
            DRMUtilities.logError(TAG, "Error while parsing XML: " + ex.getMessage(), ex);
            throw new DRMAgentException("Error while parsing XML: " + ex.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, ex);
        }
    }

    /**
     * Computes each stream's chunk time range without keeping it; a failure, such as no video
     * stream or a stream without chunks, is caught and logged as a warning, so parsing still
     * succeeds.
     */
    private static void dumpManifestInfo(SmoothStreamingManifest2 manifest2) {
        try {
            List<StreamIndex> videos = manifest2.manifest.getVideoStreams();
            List<StreamIndex> audios = manifest2.manifest.getAudioStreams();
            List<StreamIndex> texts = manifest2.manifest.getTextStreams();

            // walks the time ranges of all streams; only failures are reported
            Pair<Long, Long> timeRange = getChunkTimeRange(videos.get(0));

            for (StreamIndex audio : audios) {
                timeRange = getChunkTimeRange(audio);
            }

            for (StreamIndex text : texts) {
                timeRange = getChunkTimeRange(text);
            }

        } catch (Exception ex) {
            DRMUtilities.logWarning(TAG, "Got exception while dumping out manifest info: " + ex.getMessage(), ex);
        }
    }

    /**
     * From the first chunk's start to the last chunk's end, in stream ticks. Example: chunks at 0
     * and 20 with d=20 give (0, 40); an empty chunk list throws.
     */
    private static Pair<Long, Long> getChunkTimeRange(StreamIndex index) {
        List<Chunk2> chunks = index.getChunks();
        long startTime = chunks.get(0).startTime;
        long endTime = chunks.get(chunks.size() - 1).startTime + chunks.get(chunks.size() - 1).duration;
        return new Pair<>(startTime, endTime);
    }

    /**
     * Single pass over the pull events with a stack of open elements: a known start tag pushes a
     * new Element and reads its attributes, and an end tag pops it, records audio and text tracks,
     * offers it to its parent and calls onEnd. Unknown elements and all content nested in them are
     * skipped by depth counting.
     */
    private static void parseDocument(String encoding,
                                      InputStream in,
                                      List<DRMContent.AudioTrack> audioTracks,
                                      List<DRMContent.SubtitleTrack> subtitleTracks,
                                      Stack<Element> elementStack,
                                      SmoothStreamingMedia smoothStreamingMedia) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new BufferedInputStream(in), encoding);
        int eventType = xpp.getEventType();

        // Used to ignore unknown elements in the tree properly and all child content
        int ignoredNestCount = 0;

        // name of the most recently started element
        String element = null;

        // Example of the skip count: <Foo><Bar/></Foo> raises it to 1 at Foo and 2 at Bar, back to
        // 1 at Bar's end and 0 at Foo's, with no stack changes; known names nested in Foo are
        // skipped too.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    element = xpp.getName();
                    if (ignoredNestCount > 0) {
                        DRMUtilities.logWarning(TAG, "Currently in an unrecognized element, will ignore child content: " + element);
                        ignoredNestCount += 1;
                    } else {
                        Element lastElement = (elementStack.isEmpty() ? null : elementStack.peek());
                        if ("SmoothStreamingMedia".equals(element)) {
                            // The root pushes the instance parseXml supplied, so the caller holds
                            // the finished tree without reading it off the stack.
                            assert (elementStack.isEmpty()); // This SHOULD be the root element
                            elementStack.push(smoothStreamingMedia);
                        } else if ("StreamIndex".equals(element)) {
                            elementStack.push(new StreamIndex());
                        } else if ("c".equals(element)) {
                            elementStack.push(new Chunk2());
                        } else if ("f".equals(element)) {
                            elementStack.push(new Fragment2());
                        } else if ("QualityLevel".equals(element)) {
                            elementStack.push(new QualityLevel());
                        } else if ("Protection".equals(element)) {
                            elementStack.push(new Protection());
                        } else if ("ProtectionHeader".equals(element)) {
                            elementStack.push(new ProtectionHeader());
                        } else if ("CustomAttributes".equals(element)) {
                            elementStack.push(new CustomAttributes());
                        } else if ("Attribute".equals(element)) {
                            elementStack.push(new Attribute());
                        } else {
                            DRMUtilities.logWarning(TAG, "Unrecognized element, will ignore content: " + element);
                            ignoredNestCount += 1;
                            // Leaves the switch before parseAttributes, since nothing was pushed.
                            break;
                        }
                        lastElement = elementStack.peek();
                        assert (lastElement != null);
                        lastElement.parseAttributes(xpp);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (ignoredNestCount > 0) {
                        DRMUtilities.logWarning(TAG, "Leaving unrecognized element: " + element + '(' + ignoredNestCount + ')');
                        ignoredNestCount -= 1;
                    } else {
                        Element child = elementStack.pop();

                        // Tracks are recorded in document order for audio and text streams; video
                        // streams produce no track object here.
                        if (child instanceof StreamIndex) {
                            StreamIndex index = (StreamIndex) child;
                            if ("audio".equals(index.getType())) {
                                addAudioTrack(index, audioTracks);
                            } else if ("text".equals(index.getType())) {
                                DRMContent.SubtitleTrack subtitleTrack = new DRMContent.SubtitleTrack(
                                        index.getLanguage(),
                                        index.getName(),
                                        DRMUtilities.subtitleTypeFor(index.getSubtype()),
                                        Collections.<String, String>emptyMap(),
                                        DRMContent.FourCC.UNKNOWN);
                                // setSubtitleCodec reads the first QualityLevel, so a text stream
                                // without one fails the parse.
                                setSubtitleCodec(subtitleTrack, index);
                                subtitleTracks.add(subtitleTrack);
                            }
                        }

                        // The popped root has no parent; a child its parent rejects is dropped but
                        // still gets onEnd.
                        if (!elementStack.isEmpty()) {
                            Element otherOfTwo = elementStack.peek();
                            if (otherOfTwo.acceptsChild(child)) {
                                otherOfTwo.addChild(child);
                            }
                        }

                        // onEnd comes after addChild, so a StreamIndex is already in its parent's
                        // list when its statistics and chunkCount are settled.
                        child.onEnd();
                    }
                    break;
                case XmlPullParser.CDSECT:
                    break;
                case XmlPullParser.TEXT:
                    String body = xpp.getText();
                    // Whitespace-only text between tags is skipped; other text goes to the
                    // innermost open element, where only ProtectionHeader accepts it.
                    if (ignoredNestCount == 0 && body != null && body.trim().length() > 0) {
                        elementStack.peek().addText(body);
                    }
                    break;
                case XmlPullParser.ENTITY_REF:
                    break;
                case XmlPullParser.IGNORABLE_WHITESPACE:
                    break;
                case XmlPullParser.PROCESSING_INSTRUCTION:
                    break;
                case XmlPullParser.COMMENT:
                    break;
                case XmlPullParser.DOCDECL:
                    break;
            }
            eventType = xpp.next();
        }
        // Detaches the parser from its input.
        xpp.setInput(null);
    }

    /**
     * Compares the first quality level's FourCC case-insensitively: TTML or DFXP, anything else
     * UNKNOWN.
     */
    private static void setSubtitleCodec(DRMContent.SubtitleTrack subtitleTrack, StreamIndex index) {
        DRMContent.FourCC fourCC = DRMContent.FourCC.UNKNOWN;
        final QualityLevel qualityLevel = index.getQualityLevels().get(0);
        if ("TTML".equalsIgnoreCase(qualityLevel.getFourCC())) {
            fourCC = DRMContent.FourCC.TTML;
        } else if ("DFXP".equalsIgnoreCase(qualityLevel.getFourCC())) {
            fourCC = DRMContent.FourCC.DFXP;
        }
        subtitleTrack.mFourCC = fourCC;
    }

    /**
     * Builds an AudioTrack from the stream's levels, mapping each FourCC case-insensitively to an
     * AudioCodec; unknown names map to UNKNOWN.
     */
    private static void addAudioTrack(StreamIndex index, List<DRMContent.AudioTrack> audioTracks) {
        final List<QualityLevel> streamQualityLevels = index.getQualityLevels();
        final List<DRMContent.AudioQualityLevel> audioQualityLevels = new ArrayList<>();
        final Set<DRMContent.AudioCodec> audioCodecs = new HashSet<>();
        for (QualityLevel streamQualityLevel : streamQualityLevels) {
            final DRMContent.AudioQualityLevel level = new DRMContent.AudioQualityLevel(streamQualityLevel.getBitrate());
            final String fourCC = streamQualityLevel.getFourCC();
            DRMContent.AudioCodec audioCodec = DRMContent.AudioCodec.UNKNOWN;

            if ("AAC".equalsIgnoreCase(fourCC) || "AACL".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.AAC_LC;
            } else if ("AACH".equalsIgnoreCase(fourCC) || "AACP".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.HE_AAC;
            } else if ("WMAP".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.WMA;
            } else if ("DTSE".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.DTSE;
            } else if ("AC-3".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.AC3;
            } else if ("EC-3".equalsIgnoreCase(fourCC) || "EAC-3".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.EC3;
            }

            level.mAudioCodec = audioCodec;
            audioQualityLevels.add(level);
            audioCodecs.add(audioCodec);

            // Overwritten on each level, so codecName ends as the last level's FourCC.
            index.codecName = fourCC;
        }

        final DRMContent.AudioTrack audioTrack = new DRMContent.AudioTrack(index.getLanguage(), index.getName(), audioQualityLevels, Collections.<String, String>emptyMap());
        // Example: levels AACL and AACH give AAC_LC and HE_AAC, so the track is MIXED; two AACL
        // levels leave one codec, AAC_LC; a stream with no levels leaves the set empty, so
        // UNKNOWN.
        if (audioCodecs.size() == 1) {
            audioTrack.mAudioCodec = audioCodecs.iterator().next();
        } else if (audioCodecs.size() > 1) {
            audioTrack.mAudioCodec = DRMContent.AudioCodec.MIXED;
        } else {
            audioTrack.mAudioCodec = DRMContent.AudioCodec.UNKNOWN;
        }

        audioTracks.add(audioTrack);
    }

    public boolean isLive() {
        return manifest.isLive();
    }

    public boolean hasNoStreams() {
        // getVideoStreams never returns null, so only the empty check decides.
        return manifest.getVideoStreams() == null || manifest.getVideoStreams().isEmpty();
    }

    public StreamIndex getFirstVideoStream() {
        // Throws IndexOutOfBoundsException when there is no video stream; hasNoStreams tells that
        // case apart.
        return manifest.getVideoStreams().get(0);
    }

    public StreamIndex getFirstAudioStream() {
        // Throws IndexOutOfBoundsException when there is no audio stream.
        return manifest.getAudioStreams().get(0);
    }

    /**
     * Content without a video stream plays its audio alone.
     */
    public boolean isAudioOnly() {
        return hasNoStreams();
    }

    public StreamIndex getVideoStream() {
        return getFirstVideoStream();
    }

    public StreamIndex getVideoStreamIndex() {
        return getFirstVideoStream();
    }

    public StreamIndex getDefaultAudioStream() {
        // findAudioStream with null takes the first audio stream, or null when there is none.
        return findAudioStream(null);
    }

    public StreamIndex getAudioStreamIndex() {
        return getDefaultAudioStream();
    }

    /**
     * Returns the audio stream of that name, or the default one for null.
     */
    public StreamIndex getAudioStream(final String streamName) {
        return findAudioStream(streamName);
    }

    public boolean hasTextStreams() {
        return hasSubtitles();
    }

    public void setSupportedVideoCodecs(final String... fourCCs) {
        // Stored as given; nothing is filtered until applyCodecFilters runs.
        this.supportedVideoCodecs = fourCCs;
    }

    public void setSupportedAudioCodecs(final String... fourCCs) {
        this.supportedAudioCodecs = fourCCs;
    }

    /**
     * Drops the quality levels whose FourCC is not among the supported codecs, and the streams
     * left with none.
     */
    public void applyCodecFilters() {
        // Edits the lists of the current manifest only; a reparse builds a new manifest, so the
        // filters must run again after it, and the track lists from parsing are not rebuilt.
        filterCodecs(manifest.getVideoStreams(), supportedVideoCodecs);
        filterCodecs(manifest.getAudioStreams(), supportedAudioCodecs);
    }

    private static void filterCodecs(final List<StreamIndex> streams, final String[] supported) {
        // Without a supported list this stream type is not filtered at all.
        if (supported == null) {
            return;
        }
        // Matching is exact and case-sensitive through List.contains.
        final List<String> codecs = Arrays.asList(supported);
        for (Iterator<StreamIndex> streamIterator = streams.iterator(); streamIterator.hasNext();) {
            final StreamIndex stream = streamIterator.next();
            // getQualityLevels returns the stream's own list, so remove edits the manifest; for a
            // stream without levels it yields the empty list, whose iterator has nothing to
            // remove.
            for (Iterator<QualityLevel> levelIterator = stream.getQualityLevels().iterator(); levelIterator.hasNext();) {
                final QualityLevel level = levelIterator.next();
                if (!codecs.contains(level.getFourCC())) {
                    DRMUtilities.logWarning(TAG, "Dropping quality level %d with unsupported codec %s", level.getBitrate(), level.getFourCC());
                    levelIterator.remove();
                }
            }
            // A stream left with no levels, or that had none, is removed as well.
            if (stream.getQualityLevels().isEmpty()) {
                streamIterator.remove();
            }
        }
    }

    public URL getUrl() {
        return url;
    }

    public List<DRMContent.AudioTrack> getAudioTracks() {
        // Filled by the last successful parse and never null afterwards, since instances only come
        // from parse.
        return audioTracks;
    }

    public boolean hasSubtitles() {
        return !manifest.getTextStreams().isEmpty();
    }

    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return subtitleTracks;
    }

    /**
     * Checks every level of the first video stream against the given FourCCs by exact,
     * case-sensitive match and throws MEDIA_UNSUPPORTED_CODEC at the first miss; other video
     * streams are not checked, and a manifest without video passes.
     */
    public void checkVideoCodecs(String... supportedFormats) {

        if (manifest.getVideoStreams().size() == 0) {
            return;
        }
        StreamIndex videoStream = getFirstVideoStream();
        List<QualityLevel> qualityLevels = videoStream.getQualityLevels();
        for (QualityLevel qualityLevel : qualityLevels) {
            boolean formatFound = false;
            for (String supportedFormat : supportedFormats) {
                if (supportedFormat.equals(qualityLevel.getFourCC())) {
                    formatFound = true;
                    break;
                }
            }
            if (!formatFound) {
                throw new DRMAgentException("Invalid video codec: " + qualityLevel.getFourCC(), DRMError.MEDIA_UNSUPPORTED_CODEC);
            }
        }
    }

    /**
     * Same check as checkVideoCodecs, but across every audio stream; a manifest without audio
     * passes.
     */
    public void checkAudioCodecs(String... supportedFormats) {
        if (manifest.getAudioStreams().size() == 0) {
            return;
        }
        for (StreamIndex audioStream : manifest.getAudioStreams()) {
            List<QualityLevel> qualityLevels = audioStream.getQualityLevels();
            for (QualityLevel qualityLevel : qualityLevels) {
                boolean formatFound = false;
                for (String supportedFormat : supportedFormats) {
                    if (supportedFormat.equals(qualityLevel.getFourCC())) {
                        formatFound = true;
                        break;
                    }
                }
                if (!formatFound) {
                    throw new DRMAgentException("Invalid audio codec: " + qualityLevel.getFourCC(), DRMError.MEDIA_UNSUPPORTED_CODEC);
                }
            }
        }
    }

    /**
     * Both missing gives MEDIA_NO_STREAMS_AVAILABLE; video without audio still fails with
     * MEDIA_NO_AUDIO_STREAM_AVAILABLE, while audio without video passes.
     */
    public void checkStreamsAvailable() {
        List<StreamIndex> videoStreams = manifest.getVideoStreams();
        List<StreamIndex> audioStreams = manifest.getAudioStreams();
        if (videoStreams.isEmpty() && audioStreams.isEmpty()) {
            throw new DRMAgentException("No streams available", DRMError.MEDIA_NO_STREAMS_AVAILABLE);
        } else if (audioStreams.isEmpty()) {
            throw new DRMAgentException("No audio stream available", DRMError.MEDIA_NO_AUDIO_STREAM_AVAILABLE);
        }
    }

    public void clearCache() {
        // Deletes under the requested URL's key, the same one load and refreshIfLive use.
        CacheManager2.deleteItem(cacheKey(url));
    }

    public int getTimeScale() {
        // Manifest-level TimeScale, 10,000,000 when absent; each StreamIndex keeps its own value,
        // which may differ.
        return manifest.getTimeScale();
    }

    public Protection getProtection() {
        return manifest.getProtection();
    }

    public Long getDvrWindowLength() {
        return manifest.getDvrWindowLength();
    }

    public Integer getLookAheadFragmentCount() {
        return manifest.getLookAheadFragmentCount();
    }

    public long getDuration() {
        // A live manifest may give no duration; that counts as 0, as a live Duration="0" does
        final Long duration = manifest.getDuration();
        return duration == null ? 0 : duration;
    }

    public List<StreamIndex> getTextStreams() {
        return manifest.getTextStreams();
    }

    /**
     * Only parse creates instances, so manifest is set before any public method can run.
     */
    private SmoothStreamingManifest2(URL url) {
        this.url = url;
    }

    public boolean hasProtection() {
        return manifest.getProtection() != null;
    }

    /**
     * Returns null when there is no Protection, or when Base64.decode rejects the header text with
     * IllegalArgumentException, which is logged rather than thrown.
     */
    public byte[] getProtectionData() {
        byte[] protectionData = null;
        if (hasProtection()) {
            try {
                String base64Data = manifest.getProtection().getHeader().data;
                protectionData = Base64.decode(base64Data, Base64.DEFAULT);
            } catch (IllegalArgumentException ex) {
                DRMUtilities.logError(TAG, "Error while decoding", ex);
            }
        }
        return protectionData;
    }

    /**
     * Picks a level of the first video stream: with both filter arguments, candidates are the
     * levels whose custom attribute filterName equals filterValue, falling back to all levels when
     * none match or no filter is given; then the first candidate with the requested bitrate, else
     * the first candidate. Example: levels 500000 and 1500000 asked for 1000000 return the first
     * listed level.
     */
    public QualityLevel findQualityLevel(final int bitrate, final String filterName, final String filterValue) {
        final List<QualityLevel> temp = new ArrayList<>();
        final StreamIndex video = manifest.getVideoStreams().get(0);
        QualityLevel found = null;

        if (filterName != null && filterValue != null) {
            for (QualityLevel l : video.getQualityLevels()) {
                String value = l.getCustomAttributes().get(filterName);
                if (filterValue.equals(value)) {
                    temp.add(l);
                }
            }
        }

        if (temp.isEmpty()) {
            temp.addAll(video.getQualityLevels());
        }
        for (QualityLevel l : temp) {
            if (l.getBitrate() == bitrate) {
                found = l;
                break;
            }
        }
        if (found == null) {
            found = temp.get(0);
        }
        return found;
    }

    public QualityLevel findQualityLevelInTrack(final String trackName, final int defaultQualityLevelBitrate) {
        StreamIndex audio = findAudioStream(trackName);
        if (audio == null) {
            throw new DRMAgentException("No audio track found with name " + trackName);
        }
        final List<QualityLevel> temp = audio.getQualityLevels();
        // A bitrate of 0 takes the first level; otherwise only an exact match is returned, else
        // null, also for an empty list.
        if (!temp.isEmpty() && defaultQualityLevelBitrate == 0) {
            return temp.get(0);
        } else {
            for (QualityLevel l : temp) {
                if (l.bitrate == defaultQualityLevelBitrate) {
                    return l;
                }
            }
            return null;
        }
    }

    /**
     * A null name returns the first audio stream. An unmatched name falls back to the only stream
     * when exactly one exists, else null; no audio streams at all also gives null.
     */
    public StreamIndex findAudioStream(final String streamName) {
        final List<StreamIndex> list = manifest.getAudioStreams();
        final StreamIndex selected;
        if (!list.isEmpty()) {
            StreamIndex audio = null;
            if (streamName == null) {
                audio = list.get(0);
            } else {
                for (StreamIndex i : list) {
                    if (streamName.equals(i.getName())) {
                        audio = i;
                        break;
                    }
                }
                if (audio == null) {

                    // If no track with that name found, take the first one if it's the ONLY track
                    if (list.size() == 1) {
                        DRMUtilities.logWarning(TAG, "Have a unmatched stream name '%s' and only a single audio stream, will return that", streamName);
                        audio = list.get(0);
                    } else {
                        DRMUtilities.logWarning(TAG, "Have a unmatched stream name '%s' and multiple streams, will return null", streamName);
                    }
                }
            }
            selected = audio;
        } else {
            DRMUtilities.logWarning(TAG, "Have a unmatched stream name '%s' and multiple streams, will return null", streamName);
            selected = null;
        }
        return selected;
    }

    /**
     * A null language returns the first text stream; an unmatched language or no text streams
     * gives null.
     */
    public StreamIndex findSubtitleStream(final String language) {
        final List<StreamIndex> list = manifest.getTextStreams();
        if (!list.isEmpty()) {
            StreamIndex text = null;
            if (language == null) {
                text = list.get(0);
            } else {
                for (StreamIndex i : list) {
                    if (language.equals(i.getLanguage())) {
                        text = i;
                        break;
                    }
                }
            }
            return text;
        } else {
            return null;
        }
    }

    /**
     * Looks up by Name in the list from getTextStreams; a null name takes the first entry, while
     * an unmatched name or an empty list gives null.
     */
    public StreamIndex findVideoStream(final String streamName) {
        final List<StreamIndex> list = manifest.getTextStreams();
        if (!list.isEmpty()) {
            StreamIndex video = null;
            if (streamName == null) {
                video = list.get(0);
            } else {
                for (StreamIndex i : list) {
                    if (streamName.equals(i.getName())) {
                        video = i;
                        break;
                    }
                }
            }
            return video;
        } else {
            return null;
        }
    }

    /**
     * Throws when the first video stream has no quality levels, since findQualityLevel then reads
     * get(0) of an empty list.
     */
    public byte[] getCodecPrivateData(final int defaultBitrate, final String filterName, final String filterValue) {
        return findQualityLevel(defaultBitrate, filterName, filterValue).getCodecPrivateData();
    }

    /**
     * Returns the first level's CodecPrivateData when present; otherwise packs a 16-bit AAC config
     * of 5 bits object type, 4 bits sampling-frequency index, 4 bits channel count and 3 zero
     * bits, or returns null when the rate or channels cannot be encoded.
     */
    public byte[] buildAacConfig(final String trackName) {
        byte[] cfg;
        // Bitrate 0 selects the first level of the named track, or of the only track when the name
        // does not match.
        final QualityLevel stream = findQualityLevelInTrack(trackName, 0);
        if (stream.getCodecPrivateData() != null) {
            return stream.getCodecPrivateData();
        } else {
            // Didn't get the config, so we need to parse it ourselves. See ISO/IEC 14496-3 Section 1.6.2.1
            int audioObjectType = Kind.THIRD - 1; // AAC LC by default
            final int samplingFrequencyIndex;
            final int samplingFrequency = stream.getSamplingRate();
            // A rate not listed gives -1, and the method then returns null.
            switch (samplingFrequency) {
                case 96000:
                    samplingFrequencyIndex = 0x0;
                    break;
                case 88200:
                    samplingFrequencyIndex = 0x1;
                    break;
                case 64000:
                    samplingFrequencyIndex = 0x2;
                    break;
                case 48000:
                    samplingFrequencyIndex = 0x3;
                    break;
                case 44100:
                    samplingFrequencyIndex = 0x4;
                    break;
                case 32000:
                    samplingFrequencyIndex = 0x5;
                    break;
                case 24000:
                    samplingFrequencyIndex = 0x6;
                    break;
                case 22050:
                    samplingFrequencyIndex = 0x7;
                    break;
                case 16000:
                    samplingFrequencyIndex = 0x8;
                    break;
                case 12000:
                    samplingFrequencyIndex = 0x9;
                    break;
                case 11025:
                    samplingFrequencyIndex = 0xa;
                    break;
                case 8000:
                    samplingFrequencyIndex = 0xb;
                    break;
                case 7350:
                    samplingFrequencyIndex = 0xc;
                    break;
                default:
                    samplingFrequencyIndex = -1;
                    break;
            }

            int channelConfiguration = stream.getChannels();
            String config = null;
            if (samplingFrequencyIndex != -1 && channelConfiguration > 0) {
                // Example: 44100 Hz stereo gives (2<<11)+(4<<7)+(2<<3) = 4096+512+16 = 4624, hex
                // "1210".
                config = Integer.toHexString((audioObjectType << 11) + (samplingFrequencyIndex << 7) + (channelConfiguration << 3));
                cfg = DRMUtilities.hexToBytes(config);
            } else {
                cfg = null;
            }
        }
        return cfg;
    }

    /**
     * Linear scan comparing each chunk's unboxed index; addChild sets an index on every chunk and
     * copy, so none is null after parsing.
     */
    static boolean containsChunkIndex(final List<Chunk2> chunks, final int chunkIndex) {
        boolean flag = false;
        for (final Chunk2 c : chunks) {
            if (c.index == chunkIndex) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Keeps scanning after a match, so with duplicate indexes the last one wins; a miss returns
     * null after a warning naming the first and last chunk indexes.
     */
    static Chunk2 findChunkByIndex(final List<Chunk2> chunks, final int chunkIndex) {
        Chunk2 found = null;
        for (final Chunk2 c : chunks) {
            if (c.index == chunkIndex) {
                found = c;
            }
        }
        if (found == null) {
            DRMUtilities.logWarning(TAG, "Didn't find chunk with index [%d] among the chunks [%d - %d]",
                       chunkIndex,
                       chunks.get(0).index,
                       chunks.get(chunks.size() - 1).index);
        }
        return found;
    }

    /**
     * Holds the constants 1, 2 and 3; buildAacConfig uses THIRD to derive the object type.
     */
    static private final class Kind {
        public static final int FIRST = 1;
        public static final int SECOND = FIRST + 1;
        public static final int THIRD = SECOND + 1;
        private static final int[] VALUES = new int[]{FIRST, SECOND, THIRD};

        protected Kind() {
        }
    }

}
