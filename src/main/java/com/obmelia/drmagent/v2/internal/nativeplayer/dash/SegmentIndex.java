package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMContent.VideoProfile;
import com.obmelia.drmagent.v2.DRMContent.VideoProfileLevel;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the indexing of the segments of a single representation. Segments still cached by a
 * previous index of the same representation are reused where possible.
 */
final class SegmentIndex
{
    /**
     * Position of the first segment not yet released; releaseBefore advances it and a negative
     * time resets it to 0.
     */
    private int readIndex;
    /**
     * Scan position in cachedSegments, kept across addSegment calls so each call resumes where the
     * last stopped; this relies on segments being added in ascending start order.
     */
    private int searchIndex;
    String representationId;
    List<Segment> segments = new ArrayList<Segment>();
    private List<Segment> cachedSegments;
    boolean endOfList;
    Chunk initChunk;

    ChunkLocation dataSource;
    String mimeType;
    String codecs;
    String language;

    int bitrate;
    int width;
    int height;
    int timescale;

    /**
     * Takes over the segments and init chunk of a cached index with the same representation id, so
     * data still stored in them can be reused by addSegment.
     */
    SegmentIndex(String representationId, Map<String, SegmentIndex> cachedIndices)
    {
        this.representationId = representationId;

        if (cachedIndices != null)
        {
            SegmentIndex cachedIndex = cachedIndices.get(this.representationId);
            if (cachedIndex != null)
            {
                this.cachedSegments = cachedIndex.segments;
                this.initChunk = cachedIndex.initChunk;
            }
        }
    }

    /**
     * Drops stored data of every segment that ends at or before time, in seconds (start + duration
     * divided by timescale). Example: timescale 1000, start 4000, duration 2000 ends at 6.0 and is
     * released for time 6.0 but not 5.9. A negative time releases everything, including the init
     * chunk.
     */
    public final void releaseBefore(double time)
    {
        if (time < 0)
        {
            // Restart from the first segment so a full release also covers segments before a
            // previous readIndex.
            readIndex = 0;
        }

        double testStart = -1;

        if (readIndex < segments.size())
        {
            Segment testingSegment = segments.get(readIndex);

            testStart = testingSegment.start;
            testStart /= timescale;
        }

        Object[] tokens = { representationId, time, readIndex, testStart };

        while (readIndex < segments.size())
        {
            Segment testingSegment = segments.get(readIndex);

            // Comparison is done in seconds as a double; timescale must be non-zero or the
            // quotient is infinite or NaN and nothing past the first segment is released.
            if (time < 0 || (double) (testingSegment.start + testingSegment.duration)
                    / timescale <= time)
            {
                testingSegment.storeData(null);
                ++readIndex;
            }
            else break;
        }

        if (time < 0)
        {
            // clear the init chunk when we have released up to the beginning
            if (initChunk != null)
            {
                initChunk.storeData(null);
            }

            // reset lookup index
            readIndex = 0;
        }
    }

    /**
     * Appends a segment, reusing a cached one with identical start and duration if present.
     * Callers must add segments in ascending start order, because the cached list is only ever
     * scanned forward.
     */
    public final void addSegment(long start, long duration, ChunkLocation dataSource)
    {
        Segment newSegment = null;

        if (cachedSegments != null)
        {
            // walk the cached segments until we reach one that does not start before the
            // start we want to add, reusing an exact match if there is one
            segments: for (; searchIndex < cachedSegments.size(); ++searchIndex)
            {
                Segment test = cachedSegments.get(searchIndex);
                if (test.start == start && test.duration == duration)
                {
                    newSegment = test;
                }

                // Stops at the first cached segment at or past start, so searchIndex points at it
                // (or at the end) for the backfill below.
                if (test.start >= start)
                {
                    break segments;
                }
            }
        }

        if (newSegment == null)
        {
            // The timescale field must be set before the first call, since Segment converts its
            // times with it.
            newSegment = new Segment(dataSource, start, duration, timescale);
            // if we are adding new segments to the end of the list
            if (!segments.isEmpty())
            {
                // Sequence numbers continue from the last appended segment so they stay
                // consecutive.
                newSegment._sequence = segments.get(segments.size() - 1)._sequence + 1;
            }
            // if we added all the cached ones and now we need to append to the cached ones
            else if (cachedSegments != null)
            {
                // First new segment after the cache: continue numbering from the last cached
                // segment. Earlier branches guarantee cachedSegments is non-empty here.
                newSegment._sequence = cachedSegments.get(cachedSegments.size() - 1)._sequence + 1;
            }
        }

        if (cachedSegments != null)
        {
            // Only on the first add: prepend the earlier cached segments that still hold data and
            // run back contiguously from this one, so buffered data before the start is kept.
            if (segments.isEmpty())
            {
                // we know we are starting at an index which is valid

                long expectedPreviousStartTime = newSegment.start;

                for(int i = searchIndex - 1; i >= 0; --i)
                {
                    Segment previousSegment = cachedSegments.get(i);

                    // Example: new start 6000, cached segment 4000 + 2000 ends at 6000 and is
                    // still cached, so it is kept and the next one must end at 4000.
                    if (previousSegment.start + previousSegment.duration == expectedPreviousStartTime && previousSegment.isCached())
                    {
                        expectedPreviousStartTime = previousSegment.start;

                        Object[] tokens = { representationId, previousSegment._sequence, previousSegment.start };

                        // no buffer was released so we can just use this one
                        segments.add(0, previousSegment);

                        continue;
                    }

                    // we have covered all segments that are still in the the previous cached segment list
                    // and are "contiguous", exit
                    break;

                }
            }

            // we have added all the segments cached so we can discard the cached segments
            if (cachedSegments.get(cachedSegments.size() - 1).start <= start)
            {
                cachedSegments = null;
            }
        }

        segments.add(newSegment);
    }

    /** Regexp which is used to parse AVC codec strings of the format avc[12].XXYYZZ,
     * where XX is the AVC profile and YY is the profile constraint flags, and ZZ is the
     * level_idc, all encoded in hex
     */
    private static final Pattern AVC_CODEC_PATTERN = Pattern.compile(
            "avc[12]\\.(\\p{XDigit}{2})\\p{XDigit}{2}(\\p{XDigit}{2})");

    /**
     * Returns null unless mimeType is "video/mp4", codecs is set and it matches the AVC pattern
     * exactly; unknown profiles or levels become UNKNOWN. Example: "avc1.64001F" gives profile
     * 0x64 (high) and level 0x1F = 31, i.e. 3.1.
     */
    final VideoQualityLevel getVideoQualityLevel()
    {
        VideoQualityLevel level = null;

        if ("video/mp4".equals(mimeType) && codecs != null)
        {
            // get the video profile and profile level information
            VideoProfile videoProfile = VideoProfile.UNKNOWN;
            VideoProfileLevel videoLevel = VideoProfileLevel.UNKNOWN;

            Matcher matcher = AVC_CODEC_PATTERN.matcher(codecs);
            if (matcher.matches())
            {
                // Group 1 is the profile byte as two hex digits, so the parse cannot throw.
                switch(Integer.parseInt(matcher.group(1), 16))
                {
                // We support the following four common profiles
                case 0x42:
                    videoProfile = VideoProfile.H264_BASE_PROFILE;
                    break;
                case 0x4D:
                    videoProfile = VideoProfile.H264_MAIN_PROFILE;
                    break;
                case 0x58:
                    videoProfile = VideoProfile.H264_EXTENDED_PROFILE;
                    break;
                case 0x64:
                    videoProfile = VideoProfile.H264_HIGH_PROFILE;
                    break;
                }

                // level_idc is compared in decimal: the hex byte 0x1F parses to 31, which is level
                // 3.1.
                switch(Integer.parseInt(matcher.group(2), 16))
                {
                // We support the following profile levels
                case 10:
                    videoLevel = VideoProfileLevel.ONE;
                    break;
                case 11:
                    videoLevel = VideoProfileLevel.ONE_DOT_ONE;
                    break;
                case 12:
                    videoLevel = VideoProfileLevel.ONE_DOT_TWO;
                    break;
                case 13:
                    videoLevel = VideoProfileLevel.ONE_DOT_THREE;
                    break;
                case 20:
                    videoLevel = VideoProfileLevel.TWO;
                    break;
                case 21:
                    videoLevel = VideoProfileLevel.TWO_DOT_ONE;
                    break;
                case 22:
                    videoLevel = VideoProfileLevel.TWO_DOT_TWO;
                    break;
                case 30:
                    videoLevel = VideoProfileLevel.THREE;
                    break;
                case 31:
                    videoLevel = VideoProfileLevel.THREE_DOT_ONE;
                    break;
                case 32:
                    videoLevel = VideoProfileLevel.THREE_DOT_TWO;
                    break;
                case 40:
                    videoLevel = VideoProfileLevel.FOUR;
                    break;
                case 41:
                    videoLevel = VideoProfileLevel.FOUR_DOT_ONE;
                    break;
                case 42:
                    videoLevel = VideoProfileLevel.FOUR_DOT_TWO;
                    break;
                case 50:
                    videoLevel = VideoProfileLevel.FIVE;
                    break;
                case 51:
                    videoLevel = VideoProfileLevel.FIVE_DOT_ONE;
                    break;
                // We don't support other levels
                }

                level = new VideoQualityLevel(videoProfile, videoLevel, width,
                                              height, bitrate, Collections.emptyMap());
            }
        }

        return level;
    }

    public static final class Segment extends Chunk
    {
        public long start;
        public long duration;

        public double startTime;
        public double durationTime;

        /**
         * timescale must be non-zero; startTime and durationTime are in seconds.
         */
        public Segment(ChunkLocation dataSource, long start, long duration, long timescale)
        {
            super(dataSource);
            this.start = start;
            this.duration = duration;
            this.startTime = (double) start / timescale;
            this.durationTime = (double) duration / timescale;
        }
    }

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }
}
