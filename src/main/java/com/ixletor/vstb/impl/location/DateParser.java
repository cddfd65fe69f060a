/*
 * Converts between millisecond timestamps and the server's UTC date text, both ways with one
 * pattern.
 */
package com.ixletor.vstb.impl.location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's dates (ISO 8601 in UTC, as "2012-05-31T13:45:00Z") as milliseconds since
 * the epoch.
 */
public final class DateParser {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateParser() {
    }

    public static long parse(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("null", 0);
        }
        // A new formatter on each call because SimpleDateFormat keeps mutable state while parsing;
        // Locale.US keeps the digits independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        // The trailing Z is a literal in the pattern, so UTC must be set here or the text would be
        // read in the device's zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // "1970-01-01T00:00:01Z" gives 1000.
        return format.parse(date).getTime();
    }

    public static String format(long time) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(time));
    }

    public static long parseOrDefault(String date, long defaultValue) {
        try {
            return parse(date);
        } catch (ParseException e) {
            // Null or malformed text gives the default instead of an exception.
            return defaultValue;
        }
    }
}
