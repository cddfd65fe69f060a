/*
 * Loads a native library once when the class is first used, falling back to loading it out of the
 * jar, and exposes its functions through public methods that each forward to one private native
 * method. Each instance keeps the handle returned by the native initializer and an optional stream
 * listener, and the private callbacks abb, aba and aab pass stream start, stop and failure on to
 * that listener. A canary value is written into protected-parameter storage at construction and
 * after every clear, and verifyProtectedParamIntegrity reads it back and compares. Constant
 * strings pass through xorToChars and then xorToString before use.
 */
package com.ixletor.hidden.security.jni;

import com.ixletor.streaming.StreamErrorCode;
import com.ixletor.streaming.StreamListener;
import com.ixletor.vstb.flags.BaseRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 *
 * Wrapper for native security interface.
 *
 */
public class QpNativeSecurityInterface {

    /**
     * Canary value that installIntegrityCheck stores and verifyProtectedParamIntegrity compares
     * against.
     */
    private static final String QPCanary = xorToString(xorToChars(""));
    /**
     * Protected-parameter key that holds the canary, so any other caller writing or removing key
     * 10 changes the result of verifyProtectedParamIntegrity.
     */
    private static final int QPCanaryKey = 10;
    /**
     * Charset used to decode the stored canary bytes, while installIntegrityCheck encodes them
     * with the platform default, so the comparison succeeds only when both charsets agree on the
     * canary's characters.
     */
    private static final String charsetName = xorToString(xorToChars(""));
    /**
     * Both the constructor and aab read this, and any nonzero value flips
     * BaseRequest.loggingEnabled on each construction and turns every stream error into Unknown.
     */
    public static int tamperFlag = 0;

    static {
        // The static block runs once per class loader, before any native method can be called, and
        // first tries the normal library search path.
        String libName = xorToString(xorToChars(""));

        IOException error = null;
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            try {
                String prefix = xorToString(xorToChars(""));
                // Reached only after an UnsatisfiedLinkError; the platform-mapped file name, for
                // example lib plus the name plus .so on Linux, is prefixed and handed to
                // QpNativeLoader.
                QpNativeLoader.loadLibraryFromJar(prefix + System.mapLibraryName(libName));
            } catch (IOException e1) {
                error = e1;
            }

            // An IOException from the jar fallback is rethrown unchecked so class initialization
            // fails, while an UnsatisfiedLinkError thrown by the fallback is not caught here and
            // propagates as is.
            if (error != null) {
                throw new RuntimeException(error);
            }
        }
    }

    private long nativeHandle;
    private StreamListener mListener;

    public QpNativeSecurityInterface(String platformName, String version, StreamListener listener) {
        // The flag is sampled before the native initializer runs, so a change made during a() does
        // not affect this construction.
        int strongParam = tamperFlag;
        nativeHandle = initializeHandle(platformName, version);

        mListener = listener;

        // Must come after initializeHandle because it reads and writes native storage, and it
        // seeds the canary only when none is stored.
        installIntegrityCheck();

        if (strongParam != 0) {
            // This toggles rather than sets, so two constructions with a nonzero flag bring the
            // value back to where it started.
            BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
        }
    }

    private long initializeHandle(String platformName, String version) {
        return a(platformName, version);
    }

    public void dispose() {
        aa();
    }

    public String getVersion() { return c(); }

    public int getAlgorithmVersion() {

        return ac();
    }

    public String signCustomData(String input) {

        return aabbbc(input);
    }

    public boolean isApplicationIntegrityValid() {
        return b();
    }

    public boolean isLocalTimeValid() {
        return bb();
    }

    public void setServerTime(long serverTime) {

        ab(serverTime);
    }

    public long protectedTime() {
        return aabb();
    }

    public byte[] generateChallengeResponse(byte[] challenge) {
        return aaa(challenge);
    }

    public byte[] decryptString(byte[] input) {
        return aaaa(input);
    }

    public byte[] encryptString(byte[] input) {
        return aaab(input);
    }

    /**
     * Each overload that takes an explicit key maps to its own native entry point, aaaac or aaabc,
     * separate from the single-argument versions.
     */
    public byte[] decryptString(byte[] input, byte[] key) {
        return aaaac(input, key);
    }

    public byte[] encryptString(byte[] input, byte[] key) {
        return aaabc(input, key);
    }


    public void startDrmStream(String url, String contentId) {
        bbba(url, contentId);
    }

    public void stopDrmStream() {
        bbbb();
    }

    public boolean verifyProtectedParamIntegrity() {
        byte[] object = getProtectedParam(QPCanaryKey);

        String val = null;
        try {
            val = new String(object, charsetName);
        } catch (UnsupportedEncodingException e) {
            // val stays null and the check fails
        }

        return QPCanary.equals(val);
    }

    public void setProtectedParam(int key, byte[] value) {
        baaa(key, value);
    }

    public byte[] getProtectedParam(int key) {
        return bbaa(key);
    }

    /**
     * Removing key 10 deletes the canary, and it stays absent until clearProtectedParamStorage
     * runs or a new instance is constructed.
     */
    public void removeProtectedParam(int key) {
        bbba(key);
    }

    public void clearProtectedParamStorage() {
        bbbd();
        // Puts the canary back straight after the wipe so that a later
        // verifyProtectedParamIntegrity still finds it.
        installIntegrityCheck();
    }

    public void setStreamingDrmKey(String key) {
        abbb(key);
    }

    public byte[] processData(long fourcc, long type, byte[] data) {
        return bbb(fourcc, type, data);
    }

    public byte[] processData(long fourcc, long type, long position, byte[] data) {
        return bbbc(fourcc, type, position, data);
    }

    public void handleStreamServerStarted(String path) {
        if (mListener != null) mListener.onStreamStarted(path);
    }

    public void handleStreamServerStopped() {
        if (mListener != null) mListener.onStreamStopped();
    }

    public void handleStreamServerFailed(StreamErrorCode error, String message) {
        if (mListener != null) mListener.onStreamError(error, message);
    }

    // Called from native code
    private void abb(String path) {
        // Keep this method's name and signature unchanged, since native code finds it by them.
        handleStreamServerStarted(path);
    }

    // Called from native code
    private void aba() { handleStreamServerStopped(); }

    // Called from native code
    private void aab(int error, String message) {

        int strongParam = tamperFlag;

        int switchCaseTag = error;

        StreamErrorCode streamErrorCode = StreamErrorCode.Unknown;

        // The checks are independent ifs and at most one matches; for example error 3 gives
        // Internal, while 0 or 7 stays Unknown.
        if (switchCaseTag == 1) {
            streamErrorCode = StreamErrorCode.NetworkTimeout;
        }

        if (switchCaseTag == 2 ||
                switchCaseTag == 3) {
            streamErrorCode = StreamErrorCode.Internal;
        }

        if (switchCaseTag == 4) {
            streamErrorCode = StreamErrorCode.AlreadyActive;
        }

        // with the tamper flag set every failure is reported as unknown
        if (strongParam != 0) {
            streamErrorCode = StreamErrorCode.Unknown;
        }

        handleStreamServerFailed(streamErrorCode, message);
    }

    private void installIntegrityCheck() {
        byte[] object = getProtectedParam(QpNativeSecurityInterface.QPCanaryKey);

        // A null or empty result counts as absent, and an existing value is left as it is even if
        // it differs from the canary.
        if (object == null || object.length == 0) {
            // getBytes() encodes with the platform default charset, not charsetName.
            setProtectedParam(QpNativeSecurityInterface.QPCanaryKey, QPCanary.getBytes());
        }
    }

    // Implemented in the native library; the names are bound by JNI.

    private native long a(String platformName, String version);

    private native void aa();

    private native byte[] aaa(byte[] input);

    private native byte[] aaaa(byte[] input);

    private native byte[] aaaac(byte[] input, byte[] key);

    private native byte[] aaab(byte[] input);

    private native byte[] aaabc(byte[] input, byte[] key);

    private native long aabb();

    private native String aabbbc(String input);

    private native void ab(long serverTime);

    private native void abbb(String key);

    private native int ac();

    private native boolean b();

    private native void baaa(int key, byte[] value);

    private native boolean bb();

    private native byte[] bbaa(int key);

    private native byte[] bbb(long fourcc, long type, byte[] data);

    private native void bbba(int key);

    private native void bbba(String url, String contentId);

    private native void bbbb();

    private native byte[] bbbc(long fourcc, long type, long position, byte[] data);

    private native void bbbd();

    private native String c();



    // String decoding: every char is XORed with a five-char repeating mask.
    private static String xorToString (char[] chars){
        // The passed array is changed in place, and the character at index i uses xorMask[i % 5],
        // so index 7 uses xorMask[2]; the result is interned, so equal decoded strings share one
        // instance.
        int length = chars.length;

        char[] xorMask = { 18, 5, 104, 68, 90 };
        int i = 0;
        while (i < length) {
            chars[i] ^= xorMask[i % 5];
            i++;
        }
        return new String(chars).intern();
    }

    // A single char gets an extra XOR.
    private static char[] xorToChars (String str){
        char[] chars = str.toCharArray();
        int length = chars.length;
        // Only a one-character string gets this extra XOR, so that character is combined with 0x5A
        // here and then with xorMask[0] in xorToString.
        if (length != 1) {
            return chars;
        }
        char xorMask = (char) 0x5A;
        chars[0] ^= xorMask;
        return chars;
    }
}
