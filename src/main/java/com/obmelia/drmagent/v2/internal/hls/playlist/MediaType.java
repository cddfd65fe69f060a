/*
 * Maps each EXT-X-MEDIA TYPE string to a constant and back. The strings match the constant names
 * except CLOSED-CAPTIONS, which uses a hyphen where the constant has an underscore.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

/**
 * The TYPE attribute of an EXT-X-MEDIA tag.
 */
public enum MediaType {
    AUDIO("AUDIO"),
    VIDEO("VIDEO"),
    SUBTITLES("SUBTITLES"),
    CLOSED_CAPTIONS("CLOSED-CAPTIONS");

    private final String value;

    MediaType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns the type for an attribute value, or throws IllegalArgumentException for an unknown
     * one.
     */
    public static MediaType fromValue(final String value) {
        // A linear, case-sensitive match over the four constants. "audio" or a null value finds no
        // match and reaches the throw.
        for (final MediaType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unknown media type: " + value);
    }
}
