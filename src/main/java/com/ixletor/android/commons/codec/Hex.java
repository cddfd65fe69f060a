/*
 * Converts bytes to lower-case hexadecimal characters through a 16-entry lookup table, two
 * characters per byte, so the output is always twice the input's length.
 */
package com.ixletor.android.commons.codec;

/**
 * Hexadecimal text of binary data.
 */
public final class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hex() {
    }

    /**
     * @return two lower-case hex digits for each byte, high nibble first
     */
    public static char[] encodeHex(final byte[] data) {
        final char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask removes sign extension. Byte 0xA5 is -91: shifted right by 4 it is -6, and
            // -6 & 0x0f is 10, digit 'a'. The low nibble, -91 & 0x0f, is 5, so the pair is "a5".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return out;
    }
}
