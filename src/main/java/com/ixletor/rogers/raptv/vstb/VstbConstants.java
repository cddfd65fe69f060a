package com.ixletor.rogers.raptv.vstb;

/**
 * Constant values for use with the VSTB library.
 */
public final class VstbConstants {
    /**
     * The  App ID
     */
    public static final int APP_ID = 5001;
    /**
     * The version of the client application
     */
    public static final String APP_VERSION = "7.6";
    /**
     * The build number of the client application
     */
    public static final String BUILD = "0002";
    /**
     * Bits per second to be used with downloading on demand downloads.
     */
    public static final String DOWNLOAD_VOD_BITS_PER_SECOND = "1000000";
    /**
     * Sent as the LOCALE parameter when the library starts.
     */
    public static final String LOCALE = "en-us";

}
