/*
 * Static helpers shared across the agent: log wrappers gated by a process-wide level, byte, hex
 * and hash conversions, HTTP header and connection helpers, lookups of Android directories and the
 * device identifier, player, codec and subtitle lookups, and a background thread that polls
 * display state. Public static fields hold process-wide settings such as the resolved data
 * directory, the configuration that supplies the User-Agent and the HTTP helpers, so every caller
 * sees the same values. Several helpers read the selected player and header switches from
 * NativePlayerProperties. The formatting log wrappers send format failures to logFormatError,
 * which can turn a missing argument into a DRMAgentException. The polling thread is created and
 * stopped only through the synchronized startHdcpCheck and stopHdcpCheck pair.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;
import com.obmelia.drmagent.v2.internal.media.EncodingDetector;
import com.obmelia.drmagent.v2.internal.qos.SharedLock;
import com.obmelia.drmagent.v2.internal.util.Preconditions2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.regex.Pattern;

/**
 * Some utility methods to support the agent operations.
 *
 */
public final class DRMUtilities
{
    /**
     * Tag for this class's own log lines. It is also the tag for every format-error report except
     * the one from the formatting logDebug, which reports under the caller's tag.
     */
    private static final String TAG = "DRMUtilities";

    private static boolean forceDebug = false;

    /**
     * Current log level.
     */
    private static int logLevel = DRMLogLevel.DETAIL.ordinal();

    /**
     * Set log level used by the logging helpers.
     * @param level Log level to use
     */
    public static void setLogLevel( final DRMLogLevel level ) {
        // Only the ordinal is stored, so the gates below compare enum positions. Errors pass at
        // any level but NONE, warnings and info pass at their own ordinal or higher, and debug
        // passes only at exactly DETAIL. A null level throws NullPointerException here.
        logLevel = level.ordinal();
    }

    public static void setForceDebug( final boolean forceDebug ) {
        DRMUtilities.forceDebug = forceDebug;
    }

    /**
     * Safe wrapper around Log.e()
     */
    public static void logError( final String tag, final String message ) {
        // Errors are written at every level except NONE.
        if( logLevel != DRMLogLevel.NONE.ordinal() ) {
            try {
                Log.e( tag, message );
            }
            catch( final IllegalFormatException e ) {
                // A format exception from the logger is reported once under this class's tag with
                // the exception attached; this path bypasses logFormatError, so it never turns
                // into a DRMAgentException.
                Log.e( TAG, "Log format error: " + e.getMessage(), e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                // Any other failure from the platform logger falls back to printing the raw
                // message on standard output.
                System.out.println( String.format( "[ERROR][%s] %s", tag, message ) );
            }
        }
    }

    /**
     * Safe wrapper around Log.e()
     */
    public static void logError( final String tag, final String message, final Throwable throwable ) {
        if( logLevel != DRMLogLevel.NONE.ordinal() ) {
            try {
                Log.e( tag, message, throwable );
            }
            catch( final IllegalFormatException e ) {
                Log.e( TAG, "Log format error: " + e.getMessage(), e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                // The fallback also prints the attached throwable's stack trace to standard error.
                System.out.println( String.format( "[ERROR][%s] %s", tag, message ) );
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Safe wrapper around Log.e(), formatting the message with the given arguments
     */
    public static void logError( final String tag, final String message, final Object... args ) {
        // A call whose third argument is a Throwable binds to the overload above, because Java
        // prefers a fixed-arity match over varargs, so a throwable is never formatted into this
        // message.
        if( logLevel != DRMLogLevel.NONE.ordinal() ) {
            try {
                // The message is a java.util.Formatter pattern, so logError(tag, "code %d", 5)
                // writes "code 5".
                Log.e( tag, String.format( message, args ) );
            }
            catch( final IllegalFormatException e ) {
                // A missing argument escapes as DRMAgentException: logError(tag, "%s and %s", "a")
                // throws instead of logging, while other format errors are only logged.
                logFormatError( TAG, e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                System.out.println( String.format( "[ERROR][%s] %s", tag, message ) );
            }
        }
    }

    /**
     * Safe wrapper around Log.w()
     */
    public static void logWarning( final String tag, final String message, final Object... args ) {
        // Warnings pass at WARNING and at every level whose ordinal is higher.
        if( logLevel >= DRMLogLevel.WARNING.ordinal() ) {
            try {
                Log.w( tag, String.format( message, args ) );
            }
            catch( final IllegalFormatException e ) {
                logFormatError( TAG, e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                // The fallback formats the message a second time and then prints the logger's own
                // exception stack trace.
                System.out.println( String.format(
                    "[WARN][%s] %s",
                    tag,
                    String.format( message, args )
                    ) );
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe wrapper around Log.i()
     */
    public static void logInfo( final String tag, final String message, final Object... args ) {
        // Info lines pass at INFO and at every level whose ordinal is higher; the pattern is
        // formatted only when the gate is open.
        if( logLevel >= DRMLogLevel.INFO.ordinal() ) {
            try {
                Log.i( tag, String.format( message, args ) );
            }
            catch( final IllegalFormatException e ) {
                logFormatError( TAG, e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                System.out.println(
                    String.format(
                        "[INFO][%s] %s",
                        tag,
                        String.format( message, args )
                        )
                    );
            }
        }
    }

    /**
     * Safe wrapper around Log.i()
     */
    public static void logInfo( final String tag, final String message ) {
        // The message is logged unformatted, so a % in it appears as written. A call with only a
        // tag and a message binds here rather than to the varargs overload.
        if( logLevel >= DRMLogLevel.INFO.ordinal() ) {
            try {
                Log.i( tag, message );
            }
            catch( final IllegalFormatException e ) {
                logFormatError( TAG, e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                System.out.println( String.format( "[INFO][%s] %s", tag, message ) );
            }
        }
    }

    /**
     * Safe wrapper around Log.d()
     */
    public static void logDebug( final String tag, final String message ) {
        // Debug output appears only when the level is exactly DETAIL.
        if( logLevel == DRMLogLevel.DETAIL.ordinal() ) {
            try {
                Log.d( tag, message );
            }
            catch( final IllegalFormatException e ) {
                logFormatError( TAG, e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                System.out.println( String.format( "[DEBUG][%s] %s", tag, message ) );
            }
        }
    }

    /**
     * Safe wrapper around Log.d()
     */
    public static void logDebug2( final String tag, final String message ) {
        // Same gate, output and fallback as the two-argument logDebug.
        if( logLevel == DRMLogLevel.DETAIL.ordinal() ) {
            try {
                Log.d( tag, message );
            }
            catch( final IllegalFormatException e ) {
                logFormatError( TAG, e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                System.out.println( String.format( "[DEBUG][%s] %s", tag, message ) );
            }
        }
    }

    /**
     * Safe wrapper around Log.d()
     */
    public static void logDebug( final String tag, final String message, final Object... args ) {
        // String.format runs only when DETAIL is on, so debug calls with arguments pay no
        // formatting cost otherwise.
        if( logLevel == DRMLogLevel.DETAIL.ordinal() ) {
            try {
                Log.d( tag, String.format( message, args ) );
            }
            catch( final IllegalFormatException e ) {
                // Unlike the other wrappers, format errors here are reported under the caller's
                // tag rather than this class's tag.
                logFormatError( tag, e );
            }
            catch( final Exception e ) { // NOPMD - we're logging, must keep going
                System.out.println(
                    String.format( "[DEBUG][%s] %s", tag, String.format( message, args ) )
                    );
            }
        }
    }

    /**
     * Splits format failures in two. A missing argument is treated as a caller error and thrown as
     * DRMAgentException with INVALID_STATE. Any other format error, such as an unknown conversion
     * like %q, is only logged.
     */
    private static void logFormatError( final String tag, final Exception e ) {
        if( e instanceof MissingFormatArgumentException ) {
            throw new DRMAgentException(
                "Missing format argument exception: " + e.getMessage(),
                DRMError.INVALID_STATE,
                e
                );
        }

        // Logs through the Throwable overload of logError, which does not format, so reporting a
        // format error cannot recurse back into this method.
        DRMUtilities.logError( tag, "Logging format error: " + e.getMessage(), e );
    }

    /**
     * Returns true if the log level is at 'Detail'.
     *
     * @return  true if logging is at 'Detail' level.
     */
    public static boolean isDetailLogging() {
        return (DRMUtilities.logLevel == DRMLogLevel.DETAIL.ordinal());
    }

    /**
     * Same check as isDetailLogging.
     */
    public static boolean isDetailEnabled() {
        return (DRMUtilities.logLevel == DRMLogLevel.DETAIL.ordinal());
    }

    /**
     * Helper method to validate input. Throws NullPointerException with supplied message if argument is null.
     * @param message Message to supply.
     * @param object Object to check
     */
    public static void requireNonNull( final String message, final Object object ) {
        // The argument order is message first, then object, which is the reverse of
        // java.util.Objects.requireNonNull.
        if( object == null ) {
            throw new NullPointerException( message );
        }
    }

    /**
     * Maps each subtitle track type to the exact group-id strings that identify it.
     * subtitleTypeFor matches these with case-sensitive equality, so "subt" or "SUBTITLES-EN" fall
     * through to UNKNOWN. No string appears under both types, so map iteration order never changes
     * a result.
     */
    private static final Map<DRMContent.SubtitleTrackType,List<String>> subtitleTrackKeywords = new HashMap<>(); // NOPMD - just map
    static {
        subtitleTrackKeywords.put(
            DRMContent.SubtitleTrackType.SUBTITLE,
            Arrays.asList(
                "SUBTITLES",
                "SUBT"
                )
            );
        subtitleTrackKeywords.put(
            DRMContent.SubtitleTrackType.CLOSED_CAPTIONS,
            Arrays.asList(
                "CLOSED-CAPTIONS",
                "CAPT"
                )
            );
    }

    /**
     * For each player, the codec names it refuses, in upper case because isAllowedByPlayer
     * upper-cases its input before the lookup. Only EXOPLAYER lists one; the other two players
     * refuse nothing.
     */
    private static final Map<PlayerType,List<String>> mediaPlayerCodecs = new HashMap<>();
    static {
        mediaPlayerCodecs.put(
            PlayerType.EXOPLAYER,
            Arrays.asList(
                "DTSE"
                )
            );
        mediaPlayerCodecs.put(
            PlayerType.NXP_LIFEVIBES,
            Collections.<String>emptyList()
            );

        mediaPlayerCodecs.put(
            PlayerType.NEXPLAYER,
            Collections.<String>emptyList()
            );
    }

    /**
     * Default {@code User-Agent}, built from the agent version.
     */
    public static final String defaultUserAgent = "ObmeLia" + '/' + BuildInfo.VERSION
        + " (DRM Fusion Agent for Android)";

    public static boolean offlineMode = false;

    public static boolean enabled = false;

    public static ConnectionOpener.ProxyDetails nativeListener;

    public static ConnectionOpener nativeCallbacks;

    /**
     * Cache for getDataDirectory. Once it is set, with a trailing slash, later calls return it
     * without touching the Context, and setting it from outside skips the lookup and the existence
     * checks entirely.
     */
    public static String dataDirectory;

    /**
     * When set and its getUserAgent returns non-null, that value replaces defaultUserAgent in
     * getUserAgent.
     */
    public static DRMAgentConfiguration agentConfiguration;

    public static HTTPConnectionHelper connectionHelper;

    public static final SharedLock lock = new SharedLock();

    public static int retryLimit = 15;

    public static int defaultRetryCount = 15;

    /**
     * Keeps one map of MessageDigest instances per thread, because a digest holds running state
     * and one instance cannot be fed by two threads at once.
     */
    private static ThreadLocal<Map<String, MessageDigest>> digestCache = new ThreadLocal<Map<String, MessageDigest>>() {
        @Override
        protected final Map<String, MessageDigest> initialValue() {
            return new HashMap<>();
        }
    };

    /**
     * Returns the {@code User-Agent} to use for HTTP request. It is either defined in the {@link
     * DRMAgentConfiguration} (if one available) from {@link #agentConfiguration}, or the {@link
     * #defaultUserAgent}.
     *
     * @return the {@code User-Agent} to use for HTTP request
     */
    public static String getUserAgent() {
        String userAgent = null;

        if( agentConfiguration != null ) {
            userAgent = agentConfiguration.getUserAgent();
        }

        // A configuration that returns null falls back to the default, but an empty string is
        // returned unchanged.
        if( userAgent == null ) {
            userAgent = defaultUserAgent;
        }

        return userAgent;
    }

    public static boolean strictMode = false;

    /**
     * Writes a long value in Big Endian into a byte array, starting at position 0.
     *
     * @param value      long value being written in Big Endian order
     * @param byteBuffer byte or byte array reference starting at position 0
     */
    public static void writeLongBigEndian( final long value, final byte[] byteBuffer ) {
        // Walks the indexes from 7 down while the shift rises by 8, so the least significant byte
        // lands at index 7 and the most significant at index 0. For example, 0x0102 leaves index 6
        // = 0x01, index 7 = 0x02 and indexes 0 to 5 zero. Only indexes 0 to 7 are written, so the
        // array needs at least eight bytes.
        for( int i = 7, b = 0; i >= 0; i--, b += 8 ) {
            byteBuffer[ i + 0 ] = (byte) ( value >> b );
        }
    }

    public static String md5Hex( final byte[] dataIn ) {
        // Digests the whole array and renders the 16-byte result as 32 lowercase hex characters.
        return toHex( md5( dataIn, dataIn.length ) );
    }

    public static void appendMd5( final StringBuilder builder, final byte[] dataIn, final int len ) {
        // Only the first len bytes are hashed; the 32 hex characters are appended to the caller's
        // builder.
        appendHex( builder, md5( dataIn, len ) );
    }

    private static byte[] md5( final byte[] dataIn, final int length ) {

        try {
            // Fetches this thread's cached digest, creating and caching it on first use, so each
            // thread builds at most one MD5 instance.
            MessageDigest hash = digestCache.get().get( "MD5" );

            if( hash == null ) {
                hash = MessageDigest.getInstance( "MD5" );
                digestCache.get().put( "MD5", hash );
            }

            hash.update( dataIn, 0, length );
            // digest() finishes the hash and also resets the instance, which is what lets the next
            // call on this thread reuse it from a clean state.
            return hash.digest();
        }
        catch( final Exception e ) {
            // Any failure, for example a length past the end of the array, is rethrown as
            // DRMAgentException carrying only the message text.
            throw new DRMAgentException( e.getMessage() );
        }

    }

    // MurmurHash64A of the first len bytes (seed 0xe17a1465), appended as hex
    public static void appendHash64( final StringBuilder builder, final byte[] dataIn, final int len ) {
        // Number of whole 8-byte blocks. For len 13 this is 1 block, and 13 % 8 = 5 tail bytes are
        // left for the switch below.
        final int m = len / 8;
        final long mixMult = -4132994306676758123L;
        final long mixShift = 47;

        // The length is folded into the starting value before any data, so inputs of different
        // lengths begin from different states.
        long hash = 0xe17a1465L ^ ( ( len ) * mixMult );

        for( int i = 0; i < m; i++ ) {
            // Each block is read little-endian: byte i*8 is the lowest and i*8+7 the highest.
            // Masking with 0xFFL keeps a negative byte from sign-extending into the upper bits.
            final long k = ( ( ( dataIn[ i * 8 + 0 ] & 0xFFL ) ) + ( ( dataIn[ i * 8 + 1 ] & 0xFFL ) << 8 )
                + ( ( dataIn[ i * 8 + 2 ] & 0xFFL ) << 16 ) + ( ( dataIn[ i * 8 + 3 ] & 0xFFL ) << 24 )
                + ( ( dataIn[ i * 8 + 4 ] & 0xFFL ) << 32 ) + ( ( dataIn[ i * 8 + 5 ] & 0xFFL ) << 40 )
                + ( ( dataIn[ i * 8 + 6 ] & 0xFFL ) << 48 ) + ( ( dataIn[ i * 8 + 7 ] & 0xFFL ) << 56 ) )
                * mixMult;
            hash ^= ( ( k ^ ( k >>> mixShift ) ) * mixMult );
            hash *= mixMult;
        }

        // The fall-through is deliberate: case n XORs in tail bytes n-1 down to 0, and only case 1
        // multiplies, so the tail is mixed exactly once. The tail starts at len & ~7, the first
        // index past the whole blocks; for len 13 that is 8, and case 5 reads indexes 12 down to
        // 8. When len is a multiple of 8 nothing is added.
        switch( len % 8 ) {
            case 7:
                hash ^= (long) ( dataIn[ ( ( len ) & ~7 ) + 6 ] & 0xFF ) << 48;
            case 6:
                hash ^= (long) ( dataIn[ ( ( len ) & ~7 ) + 5 ] & 0xFF ) << 40;
            case 5:
                hash ^= (long) ( dataIn[ ( ( len ) & ~7 ) + 4 ] & 0xFF ) << 32;
            case 4:
                hash ^= (long) ( dataIn[ ( ( len ) & ~7 ) + 3 ] & 0xFF ) << 24;
            case 3:
                hash ^= (long) ( dataIn[ ( ( len ) & ~7 ) + 2 ] & 0xFF ) << 16;
            case 2:
                hash ^= (long) ( dataIn[ ( ( len ) & ~7 ) + 1 ] & 0xFF ) << 8;
            case 1:
                hash ^= (long) ( dataIn[ ( ( len ) & ~7 ) + 0 ] & 0xFF );
                hash *= mixMult;
        }

        // The closing shift-xor, multiply and shift-xor spread every input bit across all 64 bits
        // of the result.
        hash ^= ( hash >>> mixShift );
        hash *= mixMult;
        hash ^= ( hash >>> mixShift );

        // toBytes(hash, 8) is big-endian, so the 16 hex characters read as the long's usual hex
        // form, most significant nibble first. Even len 0 yields 16 characters.
        appendHex( builder, toBytes( hash, 8 ) );
    }

    /**
     * Produces two lowercase characters per byte, high nibble first: {0x0A, (byte) 0xF3} gives
     * "0af3". The mask with 0xF0 before >>> 4 keeps the index within 0 to 15 for bytes above 0x7F.
     * An empty array gives "".
     */
    public static String toHex( byte[] buflog ) {
        final char[] ret = new char[ buflog.length * 2 ];
        for( int x = 0; x < buflog.length; x++ ) {
            ret[ x * 2 ] = HEX_DIGITS[ ( buflog[ x ] & 0xF0 ) >>> 4 ];
            ret[ x * 2 + 1 ] = HEX_DIGITS[ buflog[ x ] & 0x0F ];
        }
        return new String( ret );
    }

    /**
     * Same encoding as toHex, but the characters go into the caller's builder instead of a new
     * String.
     */
    private static void appendHex( StringBuilder builder, byte[] buflog ) {
        final char[] ret = new char[ buflog.length * 2 ];
        for( int x = 0; x < buflog.length; x++ ) {
            ret[ x * 2 ] = HEX_DIGITS[ ( buflog[ x ] & 0xF0 ) >>> 4 ];
            ret[ x * 2 + 1 ] = HEX_DIGITS[ buflog[ x ] & 0x0F ];
        }
        builder.append( ret );
    }

    /**
     * Lowercase digits only, so every hex string produced in this class is lowercase.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static void addAkamaiPragma( HttpURLConnection httpConn ) {
        if( ( (Boolean) NativePlayerProperties.getProperty( NativePlayerProperties.GeneralProperties.HttpProperties.SEND_AKAMAI_CACHE_DEBUG_HEADERS ) ) ) {
            httpConn.addRequestProperty(
                "Pragma",
                "akamai-x-cache-on, akamai-x-cache-remote-on, akamai-x-check-cacheable, akamai-x-get-cache-key, "
                    + "akamai-x-get-extracted-values, akamai-x-get-nonces, akamai-x-get-ssl-client-session-id, "
                    + "akamai-x-get-true-cache-key, akamai-x-serial-no"
                );
        }
    }

    public static void logAkamaiHeaders( HttpURLConnection httpConn ) {
        if( isDetailLogging() && ( (Boolean) NativePlayerProperties.getProperty( NativePlayerProperties.GeneralProperties.HttpProperties.SEND_AKAMAI_CACHE_DEBUG_HEADERS ) ) ) {
            logDebug( TAG, "Akamai Server Info" );

            // The fixed-width labels line the values up in one column of the debug output.
            String header = httpConn.getHeaderField( "X-Cache" );

            if( header != null ) {
                logDebug( TAG, "  X-Cache:                  " + header );
            }

            header = httpConn.getHeaderField( "X-Cache-Key" );

            if( header != null ) {
                logDebug( TAG, "  X-Cache-Key:              " + header );
            }

            header = httpConn.getHeaderField( "X-True-Cache-Key" );

            if( header != null ) {
                logDebug( TAG, "  X-True-Cache-Key:         " + header );
            }

            header = httpConn.getHeaderField( "X-Check-Cacheable" );

            if( header != null ) {
                logDebug( TAG, "  X-Check-Cacheable:        " + header );
            }

            header = httpConn.getHeaderField( "X-Akamai-Session-Info" );

            if( header != null ) {
                logDebug( TAG, "  X-Akamai-Session-Info:    " + header );
            }

            header = httpConn.getHeaderField( "X-Serial" );

            if( header != null ) {
                logDebug( TAG, "  X-Serial:                 " + header );
            }
        }
    }

    public static String getDataDirectory( final Context androidContext ) {
        String dataDir = null;

        // Returns the cached value first; in that case the Context is not used at all.
        if( DRMUtilities.dataDirectory != null ) {
            dataDir = DRMUtilities.dataDirectory;
        }
        else {
            String appPath = null;

            try {
                final ApplicationInfo info = androidContext.getApplicationInfo();
                // Reads ApplicationInfo.dataDir by reflection. Any failure of that lookup falls
                // through to the files-directory route below.
                appPath = (String) ApplicationInfo.class.getField( "dataDir" ).get( info );
                logDebug( TAG, "Found application directory in the application info: " + appPath );
            }
            catch( final Exception e ) {
                logWarning(
                    TAG,
                    "Error evaluating application directory from application info, will try good old way"
                    );

                // The fallback takes the parent of getFilesDir(), the app's private files
                // directory, which sits inside the data directory.
                final File file = androidContext.getFilesDir();
                if( file != null ) {
                    logDebug( TAG, "Application directory in context: " + file.getAbsolutePath() );
                    appPath = file.getParent();
                }
            }

            // Neither route produced a path, which is fatal for this call.
            if( appPath == null ) {
                logError( TAG, "Unable to resolve application data directory" );
                throw new DRMAgentException(
                    "Unable to resolve application data directory",
                    DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE
                    );
            }
            else {
                final File appDir = new File( appPath );

                // Existence and readability are checked only on first resolution; a cached path is
                // not checked again.
                if( !appDir.exists() ) {
                    throw new DRMAgentException(
                        "Application data directory not found: " + appPath,
                        DRMError.IO_FILE_NOT_FOUND
                        );
                }
                else if( !appDir.canRead() ) {
                    throw new DRMAgentException(
                        "Application data directory can not be read: " + appPath,
                        DRMError.IO_FILE_ACCESS_DENIED
                        );
                }

                // The path is normalised to end with a slash so callers can append file names
                // directly, for example "/x/app" becomes "/x/app/".
                if( !appPath.endsWith( "/" ) ) {
                    appPath += "/";
                }

                logDebug( TAG, "Application data directory resolved and verified to: " + appPath );

                // Stored for later calls and for any code that reads dataDirectory directly.
                DRMUtilities.dataDirectory = appPath;
                dataDir = appPath;
            }
        }

        return dataDir;
    }

    public static String getNativeLibraryDirectory( final Context androidContext ) {
        String dataDir = null;
        final ApplicationInfo appInfo = androidContext.getApplicationInfo();

        try {
            // Reads ApplicationInfo.nativeLibraryDir by reflection; if the lookup throws, the path
            // is derived from the data directory instead.
            String nativeLibDir = (String) ApplicationInfo.class.getField( "nativeLibraryDir" ).get( appInfo );

            logDebug( TAG, "Found native library directory in the application info: " + nativeLibDir );
            dataDir = nativeLibDir;
        }
        catch( final Exception e ) {
            logDebug( TAG, "Error evaluating directory from application info, will try good old way" );

            // getDataDirectory throws rather than returning null when it cannot resolve a path,
            // and that exception propagates out of this method.
            final String appDataDir = getDataDirectory( androidContext );

            if( appDataDir != null && !TextUtils.isEmpty( appDataDir ) ) {
                dataDir = appDataDir + "/lib";
                logDebug( TAG, "Native library directory good old way: " + dataDir );
            }
        }

        // Also reached when reflection succeeded but the field held null.
        if( dataDir == null ) {
            logError( TAG, "Could not resolve a good native library directory" );
            throw new DRMAgentException(
                "Could not resolve a good native library directory",
                DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE
                );
        }
        else {
            final File appDir = new File( dataDir );

            if( !appDir.exists() ) {
                logError( TAG, "Native library directory does not exists: " + dataDir );
                throw new DRMAgentException(
                    "Specified native library directory does not exist: " + dataDir,
                    DRMError.IO_FILE_NOT_FOUND
                    );
            }
            else if( !appDir.canRead() ) {
                logError( TAG, "Native library directory can not be reaed: " + dataDir );
                throw new DRMAgentException(
                    "Specified native library directory can not be read: " + dataDir,
                    DRMError.IO_FILE_ACCESS_DENIED
                    );
            }

            logDebug( TAG, "Found and validated native library directory: " + dataDir );
        }

        // Same trailing-slash rule as getDataDirectory.
        if( !dataDir.endsWith( "/" ) ) {
            dataDir += "/";
        }

        return dataDir;
    }

    /**
     * Walks the cause chain starting at t itself and returns the first DRMAgentException, or null
     * if there is none. For a RuntimeException wrapping an IOException that wraps a
     * DRMAgentException, the innermost one is returned; null input returns null.
     */
    public static Throwable findDrmAgentException( Throwable t ) {
        while( t != null ) {
            if( t instanceof DRMAgentException ) {
                return t;
            }
            else {
                t = t.getCause();
            }
        }

        return null;
    }

    /**
     * Big-endian encoding of the low len bytes of l: toBytes(0x1234, 2) gives {0x12, 0x34}, and
     * any higher bytes are dropped. len 0 gives an empty array, and a negative len fails with
     * NegativeArraySizeException. An int argument is sign-extended first, so toBytes(-1, 2) gives
     * {0xFF, 0xFF}.
     */
    public static byte[] toBytes( final long l, final int len ) {
        if( len > 8 ) {
            throw new IllegalArgumentException( "Argument length is to long: " + len );
        }
        final byte[] bytes = new byte[ len ];
        for( int i = len - 1, b = 0; i >= 0; i--, b += 8 ) {
            bytes[ i ] = (byte) ( l >> b );
        }
        return bytes;
    }

    /**
     * Changes in place the order of the bytes
     *
     * @param bytes byte array to reverse
     */
    public static void reverseBytes( final byte[] bytes ) {
        // Swaps index i with its mirror z-(i+1) across the first half. The middle byte of an
        // odd-length array stays put, and empty or single-byte arrays are left unchanged.
        final int z = bytes.length;
        for( int i = 0; i < bytes.length / 2; i++ ) {
            final byte t = bytes[ z - ( i + 1 ) ];
            bytes[ z - ( i + 1 ) ] = bytes[ i ];
            bytes[ i ] = t;
        }
    }

    /**
     * Writes the low 16 bits of i, low byte first: 0x1234 goes out as 0x34 then 0x12. Higher bits
     * are dropped.
     */
    public static void writeShort( final OutputStream io, final int i ) throws IOException {
        final byte bytes[] = toBytes( i, 2 );
        // must reverse because the toBytes writes it in big endian (or network endian)
        reverseBytes( bytes );

        io.write( bytes );
    }

    /**
     * Writes all four bytes of i, low byte first: 0x01020304 goes out as 04 03 02 01.
     */
    public static void writeInt( final OutputStream io, final int i ) throws IOException {
        final byte bytes[] = toBytes( i, 4 );
        // must reverse because the toBytes writes it in big endian (or network endian)
        reverseBytes( bytes );

        io.write( bytes );
    }

    public static long readLong( final byte[] bytes ) {
        return readLittleEndian( bytes );

    }

    public static int readInt( final byte[] bytes ) {
        // Casts the decoded long down and keeps its low 32 bits: {0xFF, 0xFF, 0xFF, 0xFE} decodes
        // to 0xFFFFFFFE and becomes -2.
        return (int) readLittleEndian( bytes );
    }

    /**
     * The last array element is the least significant byte and index 0 the most significant:
     * {0x12, 0x34} yields 0x1234. An empty array yields 0.
     */
    private static long readLittleEndian( final byte[] bytes ) {
        long l = 0;
        int z = bytes.length;
        for( int i = z - 1, b = 0; i >= 0; i--, b += 8 ) {
            // Masking with 0xFFL before the shift keeps bytes above 0x7F from sign-extending.
            l += ( ( (long) 0xFFL & bytes[ i ] ) << b );
        }
        return l;
    }

    /**
     * Reads the string two characters at a time and turns each pair into one base-16 byte: "0aFF"
     * gives {0x0A, (byte) 0xFF}, and Integer.parseInt accepts either letter case. An empty string
     * gives an empty array, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes( final String string ) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // The loop stops when fewer than two characters remain, so an odd-length string loses its
        // last character: "abc" gives only {0xAB}.
        for( int i = 0; i < string.length() - 1; i++, i++ ) {
            final String str = "" + string.charAt( i ) + string.charAt( i + 1 );
            bos.write( Integer.parseInt( str, 16 ) );
        }

        return bos.toByteArray();
    }

    /**
     * Splits raw header text into trimmed name/value pairs, in input order, with duplicate names
     * kept as separate entries. Null input returns an empty list, and blank lines, lines without a
     * colon and a POST, GET or HEAD request line are skipped.
     */
    public static List<String[]> parseHeaders( final String headers ) {
        final List<String[]> list = new ArrayList<>();

        if( headers == null ) {
            return list;
        }

        // Recognises a request line so it is not taken for a header when its target contains a
        // colon, as in "GET /a:b HTTP/1.1".
        final Pattern p = Pattern.compile( "^(POST|GET|HEAD) .* HTTP/1.[012]$" );

        // Only CRLF separates lines; text joined with bare LF stays one line and is split only at
        // its first colon.
        for( String e : headers.split( "\r\n" ) ) {
            if( !e.trim().equals( "" ) ) {
                if( !p.matcher( e ).matches() ) {
                    // The split is at the first colon, so values keep any later colons: "Host:
                    // a:80" gives {"Host", "a:80"}.
                    final int x = e.indexOf( ":" );
                    if( x < 0 ) {
                        continue;
                    }
                    String key = e.substring( 0, x );
                    String value = e.substring( x + 1 );

                    key = key.trim();
                    value = value.trim();
                    new StringBuilder( "Found header: " ).append( key ).append( " = " ).append( value );
                    list.add( new String[]{ key, value } );
                }
            }
        }
        return list;
    }

    /** 
     * Clears the content of a directory, but doesn't delete the root directory.
     *
     * @param inputDir Input directory which should be cleared (but not deleted).
     */
    public static void clearDirectory( final File inputDir ) {
        // A missing or non-directory input is an error here, unlike deleteFile, which returns
        // false for a missing file.
        if( !inputDir.exists() ) {
            throw new DRMAgentException(
                "Input directory " + inputDir.getAbsolutePath() + " does not exist, check your logic?",
                DRMError.INVALID_STATE
                );
        }

        if( !inputDir.isDirectory() ) {
            throw new DRMAgentException(
                "Input directory " + inputDir.getAbsolutePath() + " is not a directory, can not delete",
                DRMError.INVALID_STATE
                );
        }

        // listFiles returns null on an I/O error; in that case nothing is deleted and no error is
        // raised.
        final File[] children = inputDir.listFiles();

        if( children != null ) {
            for( final File each : children ) {
                // Each child's result is ignored, so a child that cannot be removed stays in place
                // after this returns.
                deleteFile( each );
            }
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * directory that still has entries. Returns true only when file itself was removed; results
     * for the children are not reported, and a missing file returns false.
     */
    public static boolean deleteFile( final File file ) {
        boolean deleted = false;

        if( file.exists() ) {
            if( file.isDirectory() ) {
                final File[] children = file.listFiles();

                if( children != null ) {
                    for( final File each : children ) {
                        deleteFile( each );
                    }
                }
            }

            ( new Object[ 1 ] )[ 0 ] = file.getAbsolutePath();

            if( file.delete() ) {
                deleted = true;
            }
            else {
                // On failure the path is registered with deleteOnExit and the call still returns
                // false.
                file.deleteOnExit();
            }
        }

        return deleted;
    }

    /**
     * Maps the detector's result to a charset name in two steps, first to
     * android.util.Xml.Encoding and then to its name string. Both UTF-16 byte orders give
     * "UTF-16", UTF8 and an undetected encoding both give "UTF-8", and any other detector result
     * gives "US-ASCII".
     */
    public static String getXmlEncodingName( byte[] xmlBytes ) {
        final Xml.Encoding detectedEncoding;
        switch (EncodingDetector.detect( xmlBytes ) ) {
            case UTF8: {
                detectedEncoding = Xml.Encoding.UTF_8;
                break;
            }

            case UTF16_BE:
            case UTF16_LE: {
                detectedEncoding = Xml.Encoding.UTF_16;
                break;
            }

            case NONE: {
                // nothing detected, assume UTF-8
                detectedEncoding = Xml.Encoding.UTF_8;
                break;
            }

            default: {
                detectedEncoding = Xml.Encoding.US_ASCII;
            }
        }

        logDebug( TAG, "Detected encoding: " + detectedEncoding );

        // Turns the chosen Xml.Encoding into the charset name an XML parser expects.
        switch (detectedEncoding ) {
            case UTF_8:
                return "UTF-8";

            case ISO_8859_1:
                return "ISO-8859-1";

            case UTF_16:
                return "UTF-16";

            case US_ASCII:
                return "US-ASCII";

            default:
                DRMUtilities.logWarning( TAG, "Unhandled encoding, will default to UTF8" );
                return "UTF-8";
        }
    }

    /**
     * Reads the selected player name from the player properties and maps it to PlayerType by
     * exact, case-sensitive constant name. A null or unknown name makes valueOf throw, and that
     * becomes DRMAgentException with INVALID_CONFIGURATION_PARAMETER.
     */
    public static PlayerType getMediaPlayerType() {
        final String playerName = (String) NativePlayerProperties.getProperty(
            NativePlayerProperties.GeneralProperties.SELECTED_MEDIA_PLAYER
            );

        final String errorMessage = "Invalid media player type specified: " + playerName;

        // ANDROID_NATIVE is rejected before the name lookup, with the same error as an unknown
        // name.
        if( "ANDROID_NATIVE".equals( playerName ) ) {
            DRMUtilities.logError( TAG, errorMessage );
            throw new DRMAgentException( errorMessage, DRMError.INVALID_CONFIGURATION_PARAMETER );
        }

        // INSIDE_SECURE is accepted as an alias for EXOPLAYER
        try {
            return "INSIDE_SECURE".equals( playerName ) ? PlayerType.EXOPLAYER : PlayerType.valueOf( playerName );
        }
        catch( final Exception e ) {
            DRMUtilities.logError( TAG, errorMessage );
            throw new DRMAgentException( errorMessage, DRMError.INVALID_CONFIGURATION_PARAMETER );
        }
    }

    /**
     * Returns the device identifier. Unless {@code forceUseDeviceIdentifier} is set, the telephony manager's
     * device id is used; if none is available, the system's {@code ANDROID_ID} is used.
     *
     * @param androidContext The android context
     * @param forceUseDeviceIdentifier If set, the telephony manager is not queried
     * @return The device identifier
     * @throws DRMAgentException in case of errors while retrieving the identifier
     */
    public static String getDeviceIdentifier( final Context androidContext, final boolean forceUseDeviceIdentifier )
        throws DRMAgentException
    {
        String identifier = null;

        // Checked first, before any logging or service lookup.
        Preconditions2.checkArgument( androidContext != null );

        logInfo( TAG, "Retrieving device parameters from context: " + androidContext );
        logDebug(
            TAG,
            "  Force Use Device Identifier: " + (forceUseDeviceIdentifier ? "yes" : "no")
            );

        if( !forceUseDeviceIdentifier ) {
            // A missing telephony service is an error here, not a reason to try the fallback
            // below.
            final TelephonyManager TelephonyMgr = (TelephonyManager) androidContext.getSystemService( Context.TELEPHONY_SERVICE );

            if( TelephonyMgr == null ) {
                throw new DRMAgentException(
                    "Cannot retrieve Telephony Manager",
                    DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE
                    );
            }

            try {
                // Phone type and SIM state only pick which debug message is written; they do not
                // change which identifier is returned.
                if( TelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ) {
                    logDebug(
                        TAG,
                        "Device is not a phone (%d), will most likely not use device identifier",
                        TelephonyMgr.getPhoneType()
                        );
                }
                else {
                    final int simState = TelephonyMgr.getSimState();
                    logDebug( TAG, "Evaluating simstate %d", simState );

                    switch( simState ) {
                        case TelephonyManager.SIM_STATE_READY:
                            logDebug( TAG, "Simstate indicates sim is ready" );
                            break;

                        default:
                            logDebug(
                                TAG,
                                "Simstate indiates sim is not ready, may lead to inconsistent device identifier"
                                );
                            break;
                    }
                }

                // getDeviceId needs phone-state permission. Without it a SecurityException reaches
                // the catch below and becomes DRMAgentException, so the ANDROID_ID fallback is not
                // tried.
                identifier = TelephonyMgr.getDeviceId();

                if( identifier != null ) {
                    logDebug( TAG, "Device identifier retrieved from telephony manager" );
                }
                else {
                    logWarning(
                        TAG,
                        "No device id returned while querying telephony manager, attempting to use system parameters"
                        );
                }
            }
            catch( final Exception e ) {
                logWarning( TAG, "Failed to get the device ID or subscriber ID: " + e.getMessage() );
                throw new DRMAgentException(
                    "Failed to get the device ID or subscriber ID: " + e.getMessage(),
                    DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE,
                    e
                    );
            }
        }

        // Reached when the caller forces this path or telephony returned no id. ANDROID_ID is read
        // from secure settings, and null from there is the only case that fails.
        if( identifier == null ) {
            identifier = Settings.Secure.getString(
                androidContext.getContentResolver(),
                Settings.Secure.ANDROID_ID
                );

            if( identifier == null ) {
                logError( TAG, "No device id returned while querying system parameters" );
                throw new DRMAgentException(
                    "No device id returned while querying system settings",
                    DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE
                    );
            }
        }

        logDebug( TAG, "Retrieved device identifier" );

        return identifier;
    }

    /**
     * The scheme comparison is case-sensitive, so "HTTP" does not match, and a URI with no scheme
     * returns false.
     */
    public static boolean isHttpUri( final URI uri ) {
        return "http".equals( uri.getScheme() ) || "https".equals( uri.getScheme() );
    }

    /**
     * Holds the single polling thread, or null when none is running; only the two synchronized
     * methods below read or write it.
     */
    private static HdcpCheckThread hdcpThread;

    /**
     * A second start while a thread exists does nothing, even with a different delay. The delay is
     * clamped to 5000 to 300000 ms: 1000 becomes 5000 and 600000 becomes 300000.
     */
    public synchronized static void startHdcpCheck(
        final Context androidContext, int hdcpCheckDelayMilliseconds
    ) {
        if( hdcpThread == null ) {
            // Make sure we have a sane delay value
            if( hdcpCheckDelayMilliseconds < 5000 ) {
                hdcpCheckDelayMilliseconds = 5000;
            }
            else if( hdcpCheckDelayMilliseconds > 300000 ) {
                hdcpCheckDelayMilliseconds = 300000;
            }

            hdcpThread = new HdcpCheckThread( androidContext, hdcpCheckDelayMilliseconds );
            hdcpThread.start();
        }
    }

    /**
     * Clears the loop flag, interrupts the thread to cut its sleep short, then waits for it to
     * end, so no state update from it runs after a normal return. The field is cleared even if the
     * wait itself is interrupted.
     */
    public synchronized static void stopHdcpCheck() {
        if( hdcpThread != null ) {
            hdcpThread.stopLoop();
            hdcpThread.interrupt();
            try {
                hdcpThread.join();
            }
            catch( InterruptedException iex ) {
                logError( TAG, "Ignoring this exception for now: " + iex.getMessage() );
            }
            hdcpThread = null;
        }
    }

    /**
     * Repeatedly probes the display state and pushes the external-screen and HDCP flags to
     * DRMAgentNativeBridge, sleeping intervalMs between rounds, until stopLoop clears running.
     */
    private static final class HdcpCheckThread extends Thread
    {
        int flagMask = 1;
        /**
         * Cleared by stopLoop and checked once at the top of each round.
         */
        private boolean running = true;
        private Context context;
        private int intervalMs;

        public HdcpCheckThread( Context androidContext, int intervalMs ) {
            super( "INSIDE/HDCPCheckProcess" );
            this.context = androidContext;
            this.intervalMs = intervalMs;
        }

        public final void stopLoop() {
            running = false;
        }

        @Override
        public final void run() {
            logDebug( TAG, "HDCP check background thread starting" );

            // Each round probes, pushes the HDMI flag and then the HDCP flag, and then sleeps.
            while( running ) {
                try {
                    final DisplayState displayState = probeDisplayState( context );
                    logDebug(
                        TAG,
                        "HDCP check result: External Screen: %b HDCP: %b",
                        displayState.externalScreen,
                        displayState.hdcpActive
                        );

                    DRMAgentNativeBridge.setHDMIState( displayState.externalScreen );
                    DRMAgentNativeBridge.setHDCPState( displayState.hdcpActive );

                    // An interrupt during this sleep lands in the empty catch below; if running is
                    // still true, polling resumes with a fresh probe.
                    Thread.sleep( intervalMs );
                }
                catch( InterruptedException iex ) {
                    // the loop ends once stopLoop() has been called
                }
                catch( Exception ex ) {
                    logError( TAG, "Error occurred while checking status: " + ex.getMessage(), ex );
                }
            }

            // Written with Log.d directly, so this line ignores the configured log level.
            Log.d( TAG, "HDCP check background thread stopped" );
        }

        /**
         * Both flags start false and stay false unless a check below sets them.
         */
        private DisplayState probeDisplayState( final Context androidContext ) {
            final DisplayState state = new DisplayState();

            // On API levels below 17 nothing is probed and both flags stay false. From 17 on,
            // DisplayManager and Display are reached by reflection.
            if( Build.VERSION.SDK_INT >= 17 ) {
                try {
                    final Class displayManagerClass = Class.forName( "android.hardware.display.DisplayManager" );
                    final Object displayManagerInstance = androidContext.getSystemService( Context.DISPLAY_SERVICE );

                    if( displayManagerInstance == null ) {
                        logWarning( TAG, "Could not obtain DisplayManager instance" );
                    }
                    else {
                        final Method getDisplaysMethod = displayManagerClass.getDeclaredMethod(
                            "getDisplays",
                            String.class
                            );

                        // Asks only for displays in the presentation category, meaning secondary
                        // displays that can show content.
                        final Object[] secondaryDisplays = (Object[]) getDisplaysMethod.invoke(
                            displayManagerInstance,
                            "android.hardware.display.category.PRESENTATION"
                            );

                        // Any presentation display counts as an external screen, but only the
                        // flags of the first one decide the HDCP flag.
                        if( secondaryDisplays.length > 0 ) {
                            state.externalScreen = true;

                            // This is the secondary display (first external screen)
                            final Object secondaryDisplay = secondaryDisplays[ 0 ];
                            final Method getFlagsMethod = Class.forName( "android.view.Display" )
                                .getDeclaredMethod( "getFlags" );

                            final int secondaryDisplayFlags = (Integer) getFlagsMethod
                                .invoke( secondaryDisplay );

                            // Secure display flags count as HDCP
                            if( ( ( secondaryDisplayFlags & 2 ) == 2 )
                                || ( ( secondaryDisplayFlags & flagMask ) == flagMask ) )
                            {
                                state.hdcpActive = true;
                            }
                        }

                        // On these TV devices the flags of the first display are checked directly
                        if( Build.MODEL.equals( "SHIELD Console" )
                            || Build.MODEL.equals( "SHIELD Android TV" )
                            || ( Build.MODEL.equals( "AFTS" ) && Build.MANUFACTURER.equals( "Amazon" ) )
                            || ( Build.MODEL.equals( "AFTB" ) && Build.MANUFACTURER.equals( "Amazon" ) ) )
                        {
                            // For the models listed above, the full display list is read as well.
                            // If the first display has either tested flag, both flags become true,
                            // even when no presentation display was found.
                            Method getDisplays = displayManagerClass.getDeclaredMethod( "getDisplays" );
                            getDisplays.invoke( displayManagerInstance );
                            Object[] arrayOfDisplays = (Object[]) getDisplays.invoke( displayManagerInstance, (Object[]) null );
                            Object display = arrayOfDisplays[ 0 ];
                            final Method getFlagsMethod = Class.forName( "android.view.Display" )
                                .getDeclaredMethod( "getFlags" );

                            final int displayFlags = (Integer) getFlagsMethod
                                .invoke( display );

                            if( ( ( displayFlags & 2 ) == 2 )
                                || ( ( displayFlags & flagMask ) == flagMask ) )
                            {
                                state.externalScreen = true;
                                state.hdcpActive = true;
                            }
                        }
                    }
                }
                catch( Exception ex ) {
                    // A failure part way through is only logged. Flags set before it stay set, so
                    // externalScreen can be true while hdcpActive is false.
                    logError( TAG, "Error checking external output: " + ex.getMessage(), ex );
                }
            }

            return state;
        }

        /**
         * Plain holder for one probe's two results, both false until set.
         */
        private static final class DisplayState
        {
            public boolean externalScreen = false;

            public boolean hdcpActive = false;

            public DisplayState() {
            }
        }
    }

    public static boolean isAudioOnlyOrEmpty( final List<DRMContent.VideoQualityLevel> availableVideoQualityLevels ) {
        // This is true for a null or empty list, when the list is exactly the audio-only level, or
        // when that level appears anywhere in the list.
        if( availableVideoQualityLevels != null && !availableVideoQualityLevels.isEmpty() && !isAudioOnly( availableVideoQualityLevels ) ) {
            // Reached only for a list of two or more levels, or for one level that is not
            // audio-only. The loop compares with ==, unlike isAudioOnly, which uses contains and
            // therefore equals.
            for( DRMContent.VideoQualityLevel rendition : availableVideoQualityLevels ) {
                if( rendition == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL ) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * True only for a list of exactly one element equal to the audio-only level. Null and empty
     * lists give false here, while isAudioOnlyOrEmpty treats them as true.
     */
    public static boolean isAudioOnly( final List<DRMContent.VideoQualityLevel> availableVideoQualityLevels ) {
        if( ( availableVideoQualityLevels == null ) || availableVideoQualityLevels.isEmpty() ) {
            return false;
        }

        return availableVideoQualityLevels.size() == 1
            && availableVideoQualityLevels.contains( DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL );
    }

    /**
     * Matched against the whole upper-cased key: one or more letters or digits, then at least one
     * letter, dot or hyphen. A key therefore needs at least two characters and cannot end in a
     * digit; "A1" fails, "AB" passes, and underscores or spaces never match.
     */
    static final Pattern DEVICE_KEY_PATTERN = Pattern.compile( "[A-Z0-9]+[A-Z.-]+" );

    /**
     * Checks every entry and throws on the first bad one, so which error is reported depends on
     * the map's iteration order. Keys that fail the pattern are rejected, as are null values. The
     * player-selection key set to ANDROID_NATIVE is also rejected, and that key is compared as
     * given, case-sensitively, not upper-cased. An empty map passes.
     */
    public static void validateDeviceProperties( final Map<String, Object> properties ) {

        for( Map.Entry<String, Object> entry : properties.entrySet() ) {
            String key = entry.getKey();
            String evalKey = key.toUpperCase();

            if( !DEVICE_KEY_PATTERN.matcher( evalKey ).matches() ) {
                throw new DRMAgentException(
                    "Invalid device properties key '" + key + "'",
                    DRMError.INVALID_CONFIGURATION_PARAMETER
                    );
            }
            else if( entry.getValue() == null ) {
                throw new DRMAgentException(
                    "Invalid null device properties value for key '" + key + "'",
                    DRMError.INVALID_CONFIGURATION_PARAMETER
                    );
            }
            else if( NativePlayerProperties.getPropertyKey( NativePlayerProperties.GeneralProperties.SELECTED_MEDIA_PLAYER )
                .equals( key ) && "ANDROID_NATIVE".equals( entry.getValue() ) )
            {
                // ANDROID_NATIVE is refused here as well as in getMediaPlayerType, so the bad
                // setting is caught when the properties are supplied.
                throw new DRMAgentException(
                    "Unsupported device properties value for key '" + key + "'",
                    DRMError.INVALID_CONFIGURATION_PARAMETER
                    );
            }
        }
    }

    /**
     * Either argument may be null. The body is closed before the connection is disconnected, and
     * only an IOException from close is caught; it is logged and disconnect still runs.
     */
    public static void closeQuietly( final HttpURLConnection httpConn, final InputStream body ) {
        if( body != null ) {
            try {
                body.close();
            }
            catch( final IOException e )
            {
                DRMUtilities.logWarning(
                    TAG,
                    "Error while closing request objects: " + e.getMessage(),
                    e
                    );
            }
        }

        // Disconnecting after the body is closed releases the underlying connection as well.
        if( httpConn != null ) {
            httpConn.disconnect();
        }
    }

    /**
     * Zero or a negative value returns a bare "0" with no unit. Grouping and decimal separators
     * follow the default locale.
     */
    public static String formatBytes( long bytes ) {
        if( bytes <= 0 ) {
            return "0";
        }

        String[] units = new String[]{ "B", "KB", "MB", "GB", "TB" };
        // The unit index is floor(log base 1024 of bytes): 500 gives 0, so "500 B"; 1536 gives
        // about 1.06, index 1, and 1536 / 1024 = 1.5, so "1.5 KB".
        int digitGroups = (int) ( Math.log10( bytes ) / Math.log10( 1024 ) );
        return new DecimalFormat(
            "#,##0.#"
            ).format( bytes / Math.pow( 1024, digitGroups ) ) + " " + units[ digitGroups ];
    }

    /**
     * Returns its internal buffer without copying, but only while that buffer still has exactly
     * the capacity given at construction. The array returned is the live buffer, so later writes
     * change it.
     */
    public static final class ExactSizeByteArrayOutputStream extends ByteArrayOutputStream
    {
        private int expectedSize;

        public ExactSizeByteArrayOutputStream( final int size ) {
            super( size );
            expectedSize = size;
        }

        @Override
        public final synchronized byte[] toByteArray() {
            // Writing more bytes than the starting size makes ByteArrayOutputStream grow the
            // buffer, and this check then throws. Writing fewer still passes, and the unwritten
            // tail is left as zeros.
            if( buf.length != expectedSize ) {
                throw new IllegalStateException( "Buffer is not the exact size you'd expected" );
            }

            return buf;
        }
    }

    /**
     * An exact, case-sensitive lookup of the group id in each type's keyword list; anything
     * unmatched, including null, returns UNKNOWN.
     */
    public static DRMContent.SubtitleTrackType subtitleTypeFor( String subtitleGroupId ) {
        for( Map.Entry<DRMContent.SubtitleTrackType, List<String>> entry : subtitleTrackKeywords.entrySet() ) {
            if( entry.getValue().contains( subtitleGroupId ) ) {
                return entry.getKey();
            }
        }

        return DRMContent.SubtitleTrackType.UNKNOWN;
    }

    /**
     * A null codec is always allowed. Otherwise the codec is upper-cased and must not be in the
     * selected player's list: "dtse" is refused when EXOPLAYER is selected and allowed for
     * NXP_LIFEVIBES and NEXPLAYER.
     */
    public static boolean isAllowedByPlayer( final String codec ) {
        List<String> codecs = mediaPlayerCodecs.get( getMediaPlayerType() );

        // The player lookup on the line above runs before the null check, so a missing or invalid
        // player setting throws even when codec is null.
        return codec == null ? true : !codecs.contains( codec.toUpperCase() );
    }
}
