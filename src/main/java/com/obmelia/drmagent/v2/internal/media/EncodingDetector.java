/*
 * Compares the leading bytes with each byte order mark in a fixed order and returns the first
 * match. It reads at most four bytes and never looks at the rest of the data.
 */
package com.obmelia.drmagent.v2.internal.media;

/**
 * Text encodings told apart by the byte order mark at the start of subtitle or XML data.
 */
public enum EncodingDetector {
    NONE,
    UTF8,
    UTF16_BE,
    UTF16_LE,
    UTF32_BE,
    UTF32_LE;

    /**
     * Returns the encoding named by the byte order mark, or NONE when the data has none. The
     * UTF-32 little endian mark starts like the UTF-16 one, so it is checked first.
     */
    public static EncodingDetector detect(byte[] data) {
        // Null data gives NONE. Data shorter than a mark simply fails that mark, so an empty array
        // is NONE as well.
        if (data == null) {
            return NONE;
        }
        if (startsWith(data, 0x00, 0x00, 0xFE, 0xFF)) {
            return UTF32_BE;
        }
        if (startsWith(data, 0xFF, 0xFE, 0x00, 0x00)) {
            return UTF32_LE;
        }
        if (startsWith(data, 0xEF, 0xBB, 0xBF)) {
            return UTF8;
        }
        if (startsWith(data, 0xFE, 0xFF)) {
            return UTF16_BE;
        }
        if (startsWith(data, 0xFF, 0xFE)) {
            return UTF16_LE;
        }
        return NONE;
    }

    private static boolean startsWith(byte[] data, int... mark) {
        if (data.length < mark.length) {
            return false;
        }
        for (int i = 0; i < mark.length; i++) {
            // Masking with 0xFF turns the signed byte into the range 0 to 255 so it can equal
            // values such as 0xFE. Without the mask, (byte) 0xFE is -2 and would never match.
            if ((data[i] & 0xFF) != mark[i]) {
                return false;
            }
        }
        return true;
    }
}
