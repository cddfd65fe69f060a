package com.ixletor.rogers.raptv.util;

import org.apache.commons.lang3.StringUtils;

public final class StringHelper {

    /**
     * @param args vararg of args to choose from
     * @return first element of {@code args} not isEmpty or {@code null}
     */
    public static String firstNonEmpty(String... args) {
        // Passing an explicit null array throws NullPointerException; null elements are skipped.
        for (String arg : args) {
            if (!StringUtils.isEmpty(arg)) {
                return arg;
            }
        }
        return null;
    }

    /**
     * Truncates String to a given length, cutting out its middle part.
     *
     * @param s      String, may be null
     * @param length length to truncate to
     * @return Middle-truncated s, i.e., first part and final part preserved,
     * or "null" if {@code s} is {@code null}
     */
    public static String truncateMiddle(String s, int length) {
        String t = String.valueOf(s);
        if (t.length() > length) {
            int left, right;
            // For a limit of 2000, the left part is abbreviated to 1000 characters (ending in
            // "...") and the last 1000 are appended. With odd limits the left side gets the extra
            // character.
            left = length / 2 + length % 2;
            right = length / 2;
            t = StringUtils.abbreviate(t, left) + StringUtils.right(t, right);
        }
        return t;
    }
}
