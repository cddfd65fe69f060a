/*
 * Reads the document once with a namespace-aware pull parser, taking the charset name from
 * DRMUtilities.getXmlEncodingName. The frame and tick rates come from the tt element and default
 * to 30 and 10,000,000 per second. Each p element opens a cue whose times parseTime converts to
 * milliseconds. The cue's text is collected from text events and br elements until the closing p.
 * parse turns any failure, from XML errors to bad numbers or time expressions, into a
 * DRMAgentException.
 */
package com.obmelia.drmagent.v2.internal.media;

import android.util.Xml;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses TTML (DFXP) subtitle documents into timed cues: one cue for each paragraph, its text
 * with line breaks for br elements.
 */
public final class SubtitleParser2 {
    private static final String TAG = "SubtitleParser2";

    /** Clock time, e.g. "00:01:02.500" or "00:01:02:12" (frames). */
    private static final Pattern CLOCK_TIME = Pattern.compile("^(\\d+):(\\d+):(\\d+)(?:(\\.\\d+)|:(\\d+))?$");

    /** Offset time, e.g. "62.5s", "1500ms" or "10000000t". */
    private static final Pattern OFFSET_TIME = Pattern.compile("^(\\d+(?:\\.\\d+)?)(h|m|s|ms|f|t)$");

    /**
     * Used when the tt element has no frameRate attribute.
     */
    private static final double DEFAULT_FRAME_RATE = 30.0d;
    /**
     * Used when tickRate is absent. At this rate, 10000000t is exactly one second.
     */
    private static final double DEFAULT_TICK_RATE = 10000000.0d;

    /**
     * One timed cue; begin and end are in milliseconds from the start of the document.
     */
    public static final class SubtitleCue {
        /**
         * end stays 0 when the paragraph has neither end nor dur.
         */
        public long begin;
        public long end;
        public String text;

        @Override
        public String toString() {
            return "SubtitleCue{begin=" + begin + ", end=" + end + ", text='" + text + "'}";
        }
    }

    private SubtitleParser2() {
    }

    /**
     * Alias of parse.
     */
    public static List<SubtitleCue> parseCues(byte[] data) {
        return parse(data);
    }

    /**
     * A document that cannot be read is reported as MEDIA_DESCRIPTOR_PARSE_ERROR.
     */
    public static List<SubtitleCue> parse(byte[] data) {
        try {
            return parseDocument(data);
        } catch (Exception e) {
            // Every exception, including NumberFormatException from a rate and
            // IllegalArgumentException from parseTime, becomes one DRMAgentException with the
            // original as its cause. No partial list of cues is returned.
            throw new DRMAgentException("Error while parsing subtitles: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
    }

    private static List<SubtitleCue> parseDocument(byte[] data) throws Exception {
        final List<SubtitleCue> cues = new ArrayList<SubtitleCue>();
        final XmlPullParser parser = Xml.newPullParser();
        // With namespaces on, getName and getAttributeName return local names, so tt, p, br and
        // the timing attributes match whatever prefix the document uses.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(data), DRMUtilities.getXmlEncodingName(data));

        double frameRate = DEFAULT_FRAME_RATE;
        double tickRate = DEFAULT_TICK_RATE;
        SubtitleCue cue = null;
        StringBuilder text = null;

        // The parser starts at START_DOCUMENT, so the first getEventType is handled before any
        // call to next.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                if ("tt".equals(name)) {
                    // The rates are read from the tt element only and apply to the paragraphs that
                    // follow it. A value that is not a number throws and fails the whole parse.
                    frameRate = rate(parser, "frameRate", frameRate);
                    tickRate = rate(parser, "tickRate", tickRate);
                } else if ("p".equals(name)) {
                    cue = new SubtitleCue();
                    // A missing begin counts as 0 ms.
                    cue.begin = parseTime(attribute(parser, "begin"), frameRate, tickRate);
                    final String end = attribute(parser, "end");
                    final String dur = attribute(parser, "dur");
                    // end wins over dur when both are present. For example, begin 2s with dur
                    // 1500ms gives end 3500.
                    if (end != null) {
                        cue.end = parseTime(end, frameRate, tickRate);
                    } else if (dur != null) {
                        cue.end = cue.begin + parseTime(dur, frameRate, tickRate);
                    }
                    text = new StringBuilder();
                } else if ("br".equals(name) && text != null) {
                    text.append("\r\n");
                }
            } else if (event == XmlPullParser.TEXT && text != null) {
                // Runs of whitespace, including newlines from the source layout, collapse to one
                // space, so br is the only source of line breaks (CR LF). Text inside nested
                // elements such as span is kept too, because only the closing p ends the cue.
                text.append(parser.getText().replaceAll("\\s+", " "));
            } else if (event == XmlPullParser.END_TAG && "p".equals(parser.getName()) && cue != null) {
                // trim removes whitespace only at the two ends, so a leading space from
                // indentation goes while inner CR LF breaks stay.
                cue.text = text.toString().trim();
                cues.add(cue);
                cue = null;
                text = null;
            }
        }

        DRMUtilities.logDebug(TAG, "Parsed %d cue(s)", cues.size());
        return cues;
    }

    /**
     * A linear scan by local name. If several attributes share the name in different namespaces,
     * the first one wins.
     */
    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static double rate(XmlPullParser parser, String name, double fallback) {
        final String value = attribute(parser, name);
        return value == null ? fallback : Double.parseDouble(value);
    }

    /**
     * Converts a TTML time expression into milliseconds; a missing expression is 0.
     */
    static long parseTime(String time, double frameRate, double tickRate) {
        if (time == null) {
            return 0L;
        }
        final String value = time.trim();
        Matcher matcher = CLOCK_TIME.matcher(value);
        if (matcher.matches()) {
            // Hours, minutes and seconds give the whole seconds. For example, 00:01:02.500 gives
            // 62, and group 4 keeps its leading dot, so it adds 0.5, for 62500 ms in all.
            double seconds = Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60
                    + Long.parseLong(matcher.group(3));
            if (matcher.group(4) != null) {
                seconds += Double.parseDouble(matcher.group(4));
            } else if (matcher.group(5) != null) {
                // Group 5 counts frames. At 30 frames per second, 00:01:02:12 adds 12 / 30 = 0.4
                // s, giving 62400 ms.
                seconds += Long.parseLong(matcher.group(5)) / frameRate;
            }
            // Rounds to the nearest millisecond, with halves going up.
            return Math.round(seconds * 1000.0d);
        }
        // The pattern lists m before ms, but the match must cover the whole string, so 1500ms
        // backtracks to the unit ms and is not read as minutes.
        matcher = OFFSET_TIME.matcher(value);
        if (matcher.matches()) {
            // For example, 1500ms gives 1500, 62.5s gives 62500, and 10000000t at the default tick
            // rate gives 1000.
            final double amount = Double.parseDouble(matcher.group(1));
            final String unit = matcher.group(2);
            final double millis;
            if ("h".equals(unit)) {
                millis = amount * 3600000.0d;
            } else if ("m".equals(unit)) {
                millis = amount * 60000.0d;
            } else if ("s".equals(unit)) {
                millis = amount * 1000.0d;
            } else if ("ms".equals(unit)) {
                millis = amount;
            } else if ("f".equals(unit)) {
                millis = amount * 1000.0d / frameRate;
            } else {
                // The pattern allows only h, m, s, ms, f or t, so the only case left here is
                // ticks.
                millis = amount * 1000.0d / tickRate;
            }
            return Math.round(millis);
        }
        // Anything else, such as a bare number without a unit, ends up here. parse then reports it
        // as a parse error.
        throw new IllegalArgumentException("Malformed time expression: " + time);
    }
}
