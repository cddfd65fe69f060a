/*
 * Turns SRT-style subtitle bytes into a list of Subtitle cues whose millisecond intervals are
 * shifted by the caller's offset. parse decodes the bytes by EncodingDetector's guess, splits the
 * text at blank lines into blocks and matches each block against CUE_PATTERN. parseTimestamp then
 * converts each matched time string to milliseconds.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SrtParser {
    public static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");
    /**
     * Groups 1 and 2 capture the start and end times, each with optional hours and a comma or dot
     * before the fraction. Group 3 takes the text that follows the timing line. The optional
     * leading line lets a cue-number line come before the times.
     */
    public static final Pattern CUE_PATTERN = Pattern.compile("(?:^.*$)?((?:\\d+:)?\\d+:\\d+(?:,|\\.)\\d+) --> ((?:\\d+:)?\\d+:\\d+(?:,|\\.)\\d+).*?$(.*)", 40);
    private static String TAG = "SRTParser";

    public static List<Subtitle> parse(byte[] data, long offset) throws Exception {
        String[] blocks;
        String text;
        List<Subtitle> list = null;
        // Null data returns null. Non-null data with no matching block returns an empty list.
        if (data != null) {
            Matcher matcher;
            int i = 0;
            EncodingDetector encoding = EncodingDetector.detect(data);
            switch (encoding) {
                case UTF16_BE:
                case UTF16_LE:
                    text = new String(data, "UTF-16");
                    break;
                case UTF8:
                    text = new String(data, "UTF-8");
                    break;
                case UTF32_BE:
                case UTF32_LE:
                    text = new String(data, "UTF-32");
                    break;
                default:
                    text = new String(data);
                    break;
            }
            // Two or more line breaks, with optional whitespace between them, end a block. For
            // example, "1\n00:00:01,000 --> 00:00:02,000\nHi\n\n2\n..." splits into two blocks.
            blocks = text.split("(\\r?\\n\\s*){2,}");
            list = new ArrayList<>();
            while (i < blocks.length) {
                matcher = CUE_PATTERN.matcher(blocks[i]);
                // Blocks without a timing line, such as a file header, are skipped without any
                // message.
                if (matcher.find()) {
                    // offset is cast to int before the addition, so offsets beyond the int range
                    // wrap.
                    Interval interval = new Interval((int) offset + parseTimestamp(matcher.group(1)), (int) offset + parseTimestamp(matcher.group(2)));
                    // Tags in angle brackets are removed and each | becomes a line break, then the
                    // text is trimmed.
                    Subtitle subtitle = new Subtitle(interval, matcher.group(3).replaceAll("(?s)<.*?>", "").replaceAll("\\|", "\r\n").trim());
                    list.add(subtitle);
                    if (DRMUtilities.isDetailEnabled()) {
                        String tag = TAG;
                        new StringBuilder("Adding subtitle: ").append(subtitle);
                    }
                }
                i++;
            }
        }
        return list;
    }

    private static int parseTimestamp(String timestamp) {
        Matcher matcher = NUMBER_PATTERN.matcher(timestamp);
        // Weights for hours, minutes, seconds and milliseconds, applied in that order to the
        // numbers found. "01:02:03,004" (12 chars) starts at hours and gives 3723004. "02:03,004"
        // (9 chars) starts at minutes and gives 123004.
        int[] multipliers = new int[]{3600000, 60000, 1000, 1};
        // Short timestamps have no hours field and start at minutes
        int i = timestamp.length() < 10 ? 1 : 0;
        int millis = 0;
        while (matcher.find()) {
            millis += Integer.parseInt(matcher.group()) * multipliers[i];
            i++;
        }
        return millis;
    }
}
