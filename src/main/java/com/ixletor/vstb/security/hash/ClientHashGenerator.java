/*
 * Builds the text width, "x", height, ":" and the scaling mode, hashes its UTF-8 bytes with SHA-1,
 * and writes the 20-byte digest as 40 lowercase hex digits.
 */
package com.ixletor.vstb.security.hash;

import com.ixletor.vstb.exposed.images.ScalingMode;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash a client sends with an image request: SHA-1, in hex, of the requested size and scaling
 * mode.
 */
public final class ClientHashGenerator {

    private ClientHashGenerator() {
    }

    /**
     * @return the hash, or null when the platform has no SHA-1
     */
    public static String generate(int width, int height, ScalingMode scalingMode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((width + "x" + height + ":" + scalingMode).getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number, and %040x puts back the leading
            // zeros BigInteger drops, so the result is always 40 characters long.
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
