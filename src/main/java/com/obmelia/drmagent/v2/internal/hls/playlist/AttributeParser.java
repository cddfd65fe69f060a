/*
 * Splits a tag line at its first colon and walks the rest one character at a time. It cuts only at
 * commas outside double quotes, so a quoted value such as CODECS="a,b" stays whole. Each piece is
 * trimmed and stored in a LinkedHashMap. A later pair with the same name replaces the earlier
 * value but keeps the earlier position. The static helpers read such a map, log missing or
 * unexpected attributes, and fill in defaults.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses the attribute list of a playlist tag, e.g. {@code #EXT-X-KEY:METHOD=AES-128,URI="k"}.
 * Each NAME=VALUE pair gives an attribute whose value has the quotes removed and whose extra is
 * the value as written. A value without a name ({@code #EXT-X-VERSION:3}, {@code 123@456})
 * becomes an attribute keyed by the value itself. The map keeps the order of the tag.
 */
public final class AttributeParser {
    private static final String TAG = "AttributeParser";

    public Map<String, HlsPlaylist2.Attribute> parse(final String line) {
        final Map<String, HlsPlaylist2.Attribute> attributes = new LinkedHashMap<String, HlsPlaylist2.Attribute>();
        // Only the first colon counts, so a colon inside a value such as a URI stays part of the
        // list. A line without any colon gives an empty map.
        final int colon = line.indexOf(':');

        if (colon < 0) {
            return attributes;
        }

        final String list = line.substring(colon + 1);
        int start = 0;
        boolean quoted = false;

        // The loop runs one index past the end so the last piece is added without needing a
        // trailing comma. For example, "A=1,B=2" is cut at index 3 (the comma) and at index 7 (the
        // end).
        for (int i = 0; i <= list.length(); i++) {
            if (i == list.length() || (list.charAt(i) == ',' && !quoted)) {
                add(attributes, list.substring(start, i));
                start = i + 1;
            } else if (list.charAt(i) == '"') {
                // Each double quote flips the state. An unbalanced quote therefore keeps every
                // later comma, leaving the rest of the line as one piece.
                quoted = !quoted;
            }
        }

        return attributes;
    }

    private static void add(final Map<String, HlsPlaylist2.Attribute> attributes, final String pair) {
        final String trimmed = pair.trim();

        // Skips the empty pieces left by ",," or by a trailing comma.
        if (trimmed.isEmpty()) {
            return;
        }

        // Only the first '=' splits the pair, so a value that itself contains '=' keeps it.
        final int equals = trimmed.indexOf('=');

        if (equals < 0) {
            // For a bare value, the name, value and extra are all the same string.
            attributes.put(trimmed, new HlsPlaylist2.Attribute(trimmed, trimmed, trimmed));
        } else {
            final String name = trimmed.substring(0, equals).trim();
            final String extra = trimmed.substring(equals + 1).trim();
            attributes.put(name, new HlsPlaylist2.Attribute(name, unquote(extra), extra));
        }
    }

    private static String unquote(final String value) {
        // Both ends must be quotes and the length at least 2, so a lone quote character is
        // returned as it is. Quotes inside the value are left alone.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }

        return value;
    }

    /**
     * Returns the value of the attribute, or null when the tag does not have it.
     */
    public static String getValue(final Map<String, HlsPlaylist2.Attribute> attributes, final String name) {
        return getValueOrDefault(attributes, name, null);
    }

    public static String getValueOrDefault(final Map<String, HlsPlaylist2.Attribute> attributes, final String name, final String defaultValue) {
        final HlsPlaylist2.Attribute attribute = attributes.get(name);

        // An attribute that is present but holds a null value returns null, not the default.
        return attribute == null ? defaultValue : attribute.value;
    }

    /**
     * Logs an attribute that the tag should have but does not.
     */
    public static void checkAttribute(final Map<String, HlsPlaylist2.Attribute> attributes, final String name) {
        if (!attributes.containsKey(name)) {
            DRMUtilities.logWarning(TAG, "Missing attribute %s in %s", name, attributes.keySet());
        }
    }

    /**
     * Gives a missing attribute its default value and logs a value other than the expected one.
     */
    public static void checkAttributeValue(final String name, final String expected, final Map<String, HlsPlaylist2.Attribute> attributes, final String defaultValue) {
        // expected must not be null, because equals is called on it.
        final HlsPlaylist2.Attribute attribute = attributes.get(name);

        if (attribute == null) {
            // The default is written into the caller's map, so later getValue calls return it. No
            // warning is logged for a missing attribute.
            attributes.put(name, new HlsPlaylist2.Attribute(name, defaultValue, defaultValue));
        } else if (!expected.equals(attribute.value)) {
            DRMUtilities.logWarning(TAG, "Unexpected value %s of attribute %s, expected %s", attribute.value, name, expected);
        }
    }
}
