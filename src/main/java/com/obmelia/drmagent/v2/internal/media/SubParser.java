/*
 * Parses subtitle text in which each line starts with two frame numbers in braces. It produces
 * Subtitle cues whose times are the frame counts times 40 ms plus an offset. The bytes are decoded
 * by EncodingDetector's guess, and every line that matches the pattern yields one cue, in file
 * order.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SubParser {
    private static String TAG = "SUBParser";

    public static ArrayList<Subtitle> parse(byte[] data, long offset) throws Exception {
        ArrayList<Subtitle> arrayList;
        if (data != null) {
            // Groups 1 and 2 are the start and end frames. Any further brace groups, such as style
            // codes, are skipped, and group 3 takes the rest of the line as text.
            Pattern compile = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(?:\\{[^\\}]*\\})*(.+)$", 8);
            EncodingDetector encoding = EncodingDetector.detect(data);
            String text;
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
            String content = text;
            Matcher matcher = compile.matcher(content);
            arrayList = new ArrayList<>();
            while (matcher.find()) {
                // Frame numbers are converted at 40 ms per frame
                Interval interval = new Interval((int) offset + (((int) (((double) Integer.parseInt(matcher.group(1))) * 40.0d)) & -1), (int) offset + (((int) (((double) Integer.parseInt(matcher.group(2))) * 40.0d)) & -1));
                // Brace groups left inside the text are removed and | becomes a line break. Unlike
                // SrtParser, the text is not trimmed.
                Subtitle subtitle = new Subtitle(interval, matcher.group(3).replaceAll("\\{.*?\\}", "").replaceAll("\\|", "\r\n"));
                arrayList.add(subtitle);
                if (DRMUtilities.isDetailEnabled()) {
                    String tag = TAG;
                    new StringBuilder("Adding subtitle: ").append(subtitle);
                }
            }
            // An input with no matching line returns null, the same as null input, rather than an
            // empty list.
            if (arrayList.isEmpty()) {
                arrayList = null;
            }
        } else {
            arrayList = null;
        }
        return arrayList;
    }
}
