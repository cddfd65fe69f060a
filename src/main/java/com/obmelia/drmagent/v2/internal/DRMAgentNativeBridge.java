/*
 * Connects the Java side of the DRM agent to its JNI library. It loads that library at most once
 * per file name, wraps the native calls (agent setup and teardown, PKI and license installation,
 * domain queries, device and output-state checks) and turns native status codes into
 * DRMAgentException. It also provides static callbacks that perform HTTP requests, rewrite HLS
 * master playlists for local playback, fetch key information, store and read cached fragments, and
 * build QOS download events. Per-thread settings live in ThreadLocals: the caching switches, the
 * license acquisition handler, and a request context holding the override URL, redirect targets
 * and held cache keys. Process-wide static fields hold the error callback, the PKI flag, the RAD
 * and core agent info and the memory info, so a library load must succeed before any native method
 * runs.
 */
package com.obmelia.drmagent.v2.internal;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMAgentVersionInfo;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.GenerateJoinDomainChallengeResponse;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.PKIType;
import com.obmelia.drmagent.v2.RetrieveJoinedDomainsResponse;
import com.obmelia.drmagent.v2.SecureDeviceResult;
import com.obmelia.drmagent.v2.internal.cache.CacheEntry;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.MediaType;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistWriter;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener.ConnectionRequest;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.qos.events.QosEvent;
import com.obmelia.drmagent.v2.internal.util.Preconditions2;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static state and methods, so every caller in the process shares one loaded library,
 * one error callback and one PKI flag.
 */
public class DRMAgentNativeBridge
{
    //------------------------------------------------------------------------

    static ErrorCallback errorCallback;

    private static boolean initialized = false;
    /**
     * Set by installPKI after the native side accepts the credentials, and cleared by release and
     * uninitialize. initialize ORs it with the presence of a readable keyfile.dat, so a new
     * initialize after uninitialize depends on that file alone.
     */
    private static boolean pkiPresent = false;

    /**
     * Records library file names that loaded successfully, keyed by file name; read and written
     * only inside the synchronized loadAgentLibrary methods. release leaves it untouched because a
     * loaded library stays in the process, so later load requests for the same name are skipped.
     */
    private static Map<String,Boolean> loadedLibraries = new HashMap<String,Boolean>();
    /**
     * Last non-null MemoryInfo given to printVersionInfo; a later call with null reuses it, so the
     * first call must pass a non-null value because the memory lines read its fields
     * unconditionally.
     */
    private static ActivityManager.MemoryInfo memoryInfo;
    /**
     * Created fresh by each initialize and handed to nativeInitializeAgent; printMiscellaneousInfo
     * reads its fields, so that method must run after initialize and before release clears this
     * field.
     */
    private static RADInfo radInfo;
    /**
     * Created by initialize alongside radInfo and passed to the native agent; unlike radInfo it is
     * not cleared by release.
     */
    private static CoreAgentInfo coreAgentInfo;

    /**
     * Per-thread switch, false by default; together with inMemoryCachingEnabled it decides whether
     * the HTTP callback reads from and writes back to CacheManager2.
     */
    static ThreadLocal<Boolean> httpCachingEnabled =
            new ThreadLocal<Boolean>() { protected final Boolean initialValue()  { return Boolean.FALSE;  } };

    static ThreadLocal<Boolean> inMemoryCachingEnabled =
            new ThreadLocal<Boolean>() { protected final Boolean initialValue()  { return Boolean.FALSE;  } };

    /**
     * Per-thread handler, null by default; when set, license acquisition HTTP requests are handed
     * to it, and installLicense treats native failure -1 with last error -27 as success.
     */
    static ThreadLocal<DRMLicenseAcquisitionHandler> licenseAcquisitionHandler =
            new ThreadLocal<DRMLicenseAcquisitionHandler>() { protected final DRMLicenseAcquisitionHandler initialValue()  { return null;  } };

    /**
     * Each thread lazily gets its own empty context on first access unless
     * setNativeHTTPReq1duestContext installed one, so override and redirect state does not leak
     * between threads that never share a context.
     */
    static ThreadLocal<NativeHttpRequestContext> requestContext =
            new ThreadLocal<NativeHttpRequestContext>() { protected final NativeHttpRequestContext initialValue()  { return new NativeHttpRequestContext();  } };

    //------------------------------------------------------------------------

    public static interface ErrorCallback
    {
        /**
         * Receives raw native error codes and URL strings from nativeErrorCallback(int, String).
         */
        void onError( int errorCode, String url );
        /**
         * Receives mapped DRMError values with the URL converted to a URI; the URI is null when
         * conversion failed or no URL was given.
         */
        void onError( DRMError errorCode, URI url );
        /**
         * Consulted by nativePlaylistDownloadedCallback; a null configuration, or a null callback,
         * disables headless HLS playlist processing.
         */
        DRMAgentConfiguration getConfiguration();
    }

    /**
     * Result object handed back from nativeMakeHttpRequestCallback. mJNIError stays 0 on success;
     * failures set it to -49 (HTTP error), -52 (offline mode) or -44 (anything else) and clear the
     * headers and body.
     */
    public static class HttpRequestCallbackResponse
    {
        /**
         * Pooled buffer already flipped, so position 0 and limit equal the bytes read; null when
         * there is no body or the request failed.
         */
        public ByteBuffer mResponseBodyByteBuffer;
        /**
         * Response headers as "Name: value\r\n" lines, with only the first value of each header.
         */
        public String mResponseHeaders;
        public int mJNIError   = 0;
        /**
         * Stays -1 until a response code is known from the server, the cache or a license
         * acquisition handler.
         */
        public int mResponseCode = -1;
        public int mResponseBodyLength = 0;
    }

    /**
     * Shared between a native-initiated request and the redirects it follows on the same thread;
     * the fields are plain, unsynchronized collections.
     */
    public static final class NativeHttpRequestContext
    {
        public String requestUrl;
        /**
         * When non-null and no redirect is recorded, any different URL requested by native code is
         * replaced with this one.
         */
        public String overrideUrl;
        /**
         * Redirect targets appended in the order they are followed; only the last entry is used,
         * and nothing in this class clears the list.
         */
        public List<String> redirectUrls = new ArrayList<String>( 3 );
        /** The cache keys held by the request on this thread and the redirects it follows. */
        public Set<String> heldKeys = new HashSet<String>();

        /**
         * True once at least one redirect has been followed with this context.
         */
        public final boolean hasRedirects()
        {
            return redirectUrls.size() > 0;
        }
    }

    public native static long nativeResolveDaandContextHandle();

    private native static GenerateJoinDomainChallengeResponse nativeGenerateJoinDomainChallenge( long inDRMAgentHandle,
                                                                                               InputStream in_JoinDomainInputStream,
                                                                                               int in_JoinDomainInputLen,
                                                                                               String inDomainFriendlyName,
                                                                                               String inDomainCustomData ) ;
    private native static RetrieveJoinedDomainsResponse[] nativeDomainsGetInfo( long inDRMAgentHandle );

    private native static byte[] nativeGetPlayReadyDeviceID();

    /**
     * Returns -1 on failure; databaseStoreReset treats any other value as success.
     */
    private native static int nativeDatabaseStoreReset();

    private native static int nativeSetHdmiFromBroadcast( boolean inAllowStreaming );

    private native static int nativeSetHdcpFromBroadcast( boolean inAllowStreaming );

    private native static int nativeSetMiracastFromBroadcast( boolean inAllowStreaming );

    private native static int nativeDatabaseStoreCleanup();

    /**
     * Result is mapped by NativeErrorCode.toDrmError in performSecureDeviceCheck; only SUCCESS
     * allows the rooted check to run.
     */
    private native static int nativeVerifyRootDetectionSupportFeature( long inAgentHandle );

    /**
     * Returns a bit mask: bit 1 property, bit 2 file system, bit 4 executable and bit 8 directory
     * permission check failed.
     */
    private native static int nativeIsDeviceRooted();

    /**
     * Any non-zero return means the time source is trusted.
     */
    private native static int nativeIsTimeTrusted();

    /**
     * Returns an int status that initialize widens to the long it returns; failures arrive as a
     * NativeLayerException carrying a DRMError.
     */
    private native static int nativeInitializeAgent(
            String inDataDirectory,
            String inApplicationDirectory,
            String inDeviceName,
            String inDeviceID,
            int inNativeLoggerLevel,
            byte[] inConfigBytes,
            boolean inPkiReady,
            RADInfo inRadInfo,
            CoreAgentInfo inCoreAgentInfo );

    /**
     * Returns -1 when the credentials are rejected; installPKI maps that to
     * PKI_INSTALLATION_INVALID_DATA.
     */
    private native static int nativeLoadPkiCredentials(
            byte[] inData,
            int inDataLength,
            int inPKIType,
            String inKeyFileLocation);

    /**
     * Returns 0 when the shakedown passes; systemShakedown logs any other value.
     */
    private native static int nativeShakedown();

    /**
     * Returns 0, -11 or -12 when installation succeeds and fills outResponse; installLicense maps
     * -44, -49 and -50 to DRM errors and gives any other value GENERAL_DRM_ERROR.
     */
    private native static int nativeInstallDrmData(
            long inDRMAgentHandle,
            InputStream inData,
            int inDataLength,
            int inRequestType,
            String inJoinDomainFriendlyName,
            String inCustomData,
            NativeInstallLicenseResponseHolder outResponse );

    private native static int nativeUninitializeAgent( long inDRMAgentHandle );

    /**
     * Used by installLicense to tell a -1 result with last error -27 apart from other failures.
     */
    private native static int nativeGetLastError();

    public native static ByteBuffer createByteBuffer( int inSize );

    public native static void releaseByteBuffer( ByteBuffer buffer );

    public native static void free( long inDRMAgentHandle );

    /**
     * Resets the shared static state so a later initialize starts over, except that loaded
     * libraries and coreAgentInfo are kept.
     */
    public static void release()
    {
        errorCallback = null;
        memoryInfo = null;
        radInfo = null;

        pkiPresent = false;

        initialized = false;
    }

    /**
     * Any exception from the native query is logged and rethrown as a DRMAgentException that keeps
     * the original as its cause.
     */
    public static RetrieveJoinedDomainsResponse[] domainsGetInfo( long inDRMAgentHandle )
    {
        try
        {
            return nativeDomainsGetInfo( inDRMAgentHandle );
        }
        catch (Exception e)
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while retrieving domains info", e );
            throw new DRMAgentException( "Error while retrieving domains info: " + e.getMessage(), e );
        }
    }

    /**
     * Passes the stream and its declared length straight to native code; failures are logged and
     * wrapped with the original message and cause.
     */
    public static GenerateJoinDomainChallengeResponse generateJoinDomainChallenge( long inDRMAgentHandle, InputStream joinDomainInputStream, int joinDomainInputDataLength , String inDomainFriendlyName, String inDomainCustomData ) throws DRMAgentException
    {
        try
        {
            return nativeGenerateJoinDomainChallenge( inDRMAgentHandle, joinDomainInputStream, joinDomainInputDataLength, inDomainFriendlyName, inDomainCustomData );
        }
        catch ( Exception e )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while retrieving joinDomain challenge", e );
            throw new DRMAgentException( "Error while retrieving joinDomain challenge: " + e.getMessage(), e );
        }
    }

    /**
     * Builds a name-based (MD5, version 3) UUID from the raw native device ID bytes, so the same
     * bytes always yield the same UUID.
     */
    public static UUID getPlayReadyDeviceID()
    {
        byte[] drmDeviceID = nativeGetPlayReadyDeviceID();
        return UUID.nameUUIDFromBytes(drmDeviceID);
    }

    /**
     * A null context skips the library load, so the library must already be loaded by an earlier
     * call; only a -1 native result counts as failure.
     */
    public static void databaseStoreReset(Context context) throws DRMAgentException
    {
        DRMUtilities.logDebug(DRMAgentNativeBridge.class.getSimpleName(),"Performing database store reset");

        if ( context != null )
        {
            loadAgentLibrary( context );
        }

        if ( nativeDatabaseStoreReset() == -1 )
        {
            throw new DRMAgentException("nativeDatabaseStoreReset() failed");
        }
    }

    /**
     * Runs in a fixed order: load the library, verify root detection support (any non-SUCCESS code
     * throws before anything else runs), read the native check bit mask, then add the Java-side
     * package and application checks.
     */
    public static SecureDeviceResult performSecureDeviceCheck( long inDRMAgentHandle, Context context ) throws DRMAgentException
    {

        loadAgentLibrary( context );

        // Perform check for root detection feature support
        int result = nativeVerifyRootDetectionSupportFeature(inDRMAgentHandle );

        // All four native flags start false and are set only for bits present in the mask; for
        // example, a mask of 5 (binary 0101) sets only the property and executable flags.
        SecureDeviceResult secureDeviceResult = new SecureDeviceResult();

        // NOT_SUPPORTED and RAD_PARSE_ERROR get their own messages; every other non-success code
        // is reported as unexpected, with its DRMError kept.
        DRMError error = NativeErrorCode.toDrmError( result );
        if(error != DRMError.SUCCESS)
        {
            switch (error)
            {
                case NOT_SUPPORTED:
                    throw new DRMAgentException("Root-check not supported", error);
                case RAD_PARSE_ERROR:
                    throw new DRMAgentException("Error parsing RAD", error);
                default:
                    throw new DRMAgentException("Unexpected error", error);
            }
        }

        // Perform device rooted check
        result = nativeIsDeviceRooted();

        // Interpret and populate the result
        if ( ( result & 1 ) != 0 )
        {
            secureDeviceResult.mPropertyCheckFailed = true;
        }
        if ( ( result & 2 ) != 0 )
        {
            secureDeviceResult.mFileSystemCheckFailed = true;
        }
        if ( ( result & 4 ) != 0 )
        {
            secureDeviceResult.mExecutableCheckFailed = true;
        }
        if ( ( result & 8 ) != 0 )
        {
            secureDeviceResult.mDirectoryPermissionCheckFailed = true;
        }

        // Java specific checks
        secureDeviceResult.mBlackListedJavaPackages = RootDetection.findBlackListedJavaPackages( context );
        // These checks run only after the native checks complete without an exception, and their
        // results are stored alongside the native flags.
        secureDeviceResult.mBlackListedInstalledApplications = RootDetection.findBlackListedApplications( context );

        return secureDeviceResult;
    }

    /**
     * As in databaseStoreReset, a null context skips the library load.
     */
    public static boolean isTimeTrusted( Context context )
    {
        if ( context != null )
        {
            loadAgentLibrary( context );
        }

        // Collapses the native int to a boolean: 0 means untrusted, anything else means trusted.
        return nativeIsTimeTrusted() != 0;
    }

    /**
     * Only -1 from native code is treated as failure; the same rule holds for the HDCP, Miracast
     * and cleanup setters below.
     */
    public static void setHDMIState(boolean isHDMIActive) throws DRMAgentException
    {
        if ( nativeSetHdmiFromBroadcast( isHDMIActive ) == -1 )
        {
            throw new DRMAgentException( "nativeSetHdmiFromBroadcast() failed" );
        }
    }

    public static void setHDCPState(boolean isHdcpActive) throws DRMAgentException
    {
        int errorCode = nativeSetHdcpFromBroadcast( isHdcpActive );
        if ( errorCode == -1 )
        {
            throw new DRMAgentException( "nativeSetHdcpFromBroadcast() failed: " + errorCode );
        }
    }

    public static void setMiracastState(boolean isMiracastActive) throws DRMAgentException
    {
        int errorCode = nativeSetMiracastFromBroadcast( isMiracastActive );
        if ( errorCode == -1 )
        {
            throw new DRMAgentException( "nativeSetMiracastFromBroadcast() failed: " + errorCode );
        }
    }

    /**
     * Runs the native store cleanup; only a -1 result raises an exception.
     */
    public static void databaseStoreCleanup() throws DRMAgentException
    {
        int errorCode = nativeDatabaseStoreCleanup();
        if ( errorCode == -1 )
        {
            throw new DRMAgentException( "nativeDatabaseStoreCleanup() failed: " + errorCode );
        }
    }

    /**
     * Order matters: the log level is synced before the library loads, and the library must be
     * loaded before the native initializer is called. The returned long is the native int status
     * widened.
     */
    public static long initialize( Context context, byte[] configuration, DRMLogLevel nativeLogLevel, boolean useFallbackDeviceId ) throws DRMAgentException
    {
        // Synchronize log level first
        DRMUtilities.setLogLevel( nativeLogLevel );

        // Load agent
        loadAgentLibrary( context );

        // Determine data directory
        final String dataDirectory = DRMUtilities.getDataDirectory( context );

        // Determine PKI availability
        boolean pkiAvailable = pkiPresent | DRMAgentNativeBridge.validateKeyFile( dataDirectory );

        // Uses the non-short-circuit | operator, so keyfile.dat is checked even when pkiPresent is
        // already true; PKI counts as available when either source says so.
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "PKI availability: " + ( pkiAvailable ? "present" : "not present" ) );

        // Interim setup
        radInfo = new RADInfo();
        // Fresh holder objects are handed to the native initializer each time, replacing any from
        // a previous initialize.
        coreAgentInfo = new CoreAgentInfo();

        // Determine application directory
        String applicationFolder;
        // If the native library directory cannot be determined, the agent is told to use
        // /system/lib/, the same fallback loadAgentLibrary uses.
        try
        {
            applicationFolder = DRMUtilities.getNativeLibraryDirectory( context );
        }
        catch ( Exception e )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Unable to find application directory, will default to /system/lib/" );
            applicationFolder = "/system/lib/";
        }

        try
        {
            // The manufacturer string is passed as the device name, and the log level is passed as
            // the ordinal of DRMLogLevel, so reordering that enum changes what native code
            // receives.
            return nativeInitializeAgent( dataDirectory,
                    applicationFolder,
                    Build.MANUFACTURER,
                    DRMUtilities.getDeviceIdentifier( context, useFallbackDeviceId ),
                    nativeLogLevel.ordinal(),
                    configuration,
                    pkiAvailable,
                    radInfo,
                    coreAgentInfo
            );
        }
        catch ( NativeLayerException e )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error initializing agent: " + e.getMessage(), e );

            // Four native errors get specific messages; any other DRMError from the native layer
            // is rethrown with its own error code.
            switch ( e.getDRMError() )
            {
                case RAD_PARSE_ERROR:
                    throw new DRMAgentException( "Error parsing RAD", DRMError.RAD_PARSE_ERROR );

                case API_USAGE_EXPIRED:
                    throw new DRMAgentException( "API usage expired", DRMError.API_USAGE_EXPIRED );

                case DEVICE_NOT_TIED:
                    throw new DRMAgentException( "Device not tied", DRMError.DEVICE_NOT_TIED );

                case DRM_DATABASE_KEY_MISMATCH:
                    throw new DRMAgentException( "Could not unlock DRM store", DRMError.DRM_DATABASE_KEY_MISMATCH );

                default:
                    throw new DRMAgentException( "Failed to initialize the DRM Agent: 0", e.getDRMError() );
            }
        }
    }

    /**
     * Availability requires keyfile.dat both to exist and to be readable in the data directory;
     * nothing about its content is checked.
     */
    private static boolean validateKeyFile( String inDataDirectory )
    {
        File keyFile = new File( inDataDirectory, "keyfile.dat" );
        return keyFile.exists() && keyFile.canRead();
    }

    /**
     * Picks the library by API level: below Jelly Bean only the plain library is tried. From Jelly
     * Bean on, two alternative file names are tried silently, and any failure falls back to the
     * plain library with full logging.
     */
    private synchronized static void loadAgentLibrary( Context inApplicationContext )
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
        {
            loadAgentLibrary( inApplicationContext, false, "libdrmagent_downloadable_jni.so" );
        }
        else
        {
            try
            {
                loadAgentLibrary( inApplicationContext,
                        true,
                        "libdrmagent_downloadable_exoplayer_jni.so",
                        "libdrmagent_downloadable_jni_exoplayer.so"
                );
            }
            catch (Exception e)
            {
                // Reached when neither alternative file could be loaded, because the varargs
                // overload throws DRMAgentException when no name loads.
                loadAgentLibrary( inApplicationContext, false,"libdrmagent_downloadable_jni.so" );
            }
        }
    }

    /**
     * Loads the first of the given file names that works. If any one of them is already recorded
     * as loaded, the method returns at once without loading the rest.
     */
    public synchronized static void loadAgentLibrary( Context inApplicationContext, boolean silentLoad, String... agentLibraryFilenames )
    {
        for (String agentLibraryFilename : agentLibraryFilenames)
        {
            Boolean loaded = loadedLibraries.get(agentLibraryFilename);
            if (loaded != null && loaded)
            {
                DRMUtilities.logDebug(DRMAgentNativeBridge.class.getSimpleName(), "Library %s already loaded, will skip this time", agentLibraryFilename);
                return;
            }
        }

        // Reaching this point means none of the names was marked loaded, so a load attempt
        // follows.
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "Request to load agent library" );

        // Determine the native library directory
        String applicationFolder;
        // The directory is resolved once per call and used for every candidate name; if it cannot
        // be found, /system/lib/ is used instead.
        try
        {
            applicationFolder = DRMUtilities.getNativeLibraryDirectory( inApplicationContext );
        }
        catch ( Exception e )
        {
            if ( !silentLoad )
            {
                DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error loading native library directory: + " + e.getMessage() );
                DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Will fall back to system loading using: " + "/system/lib/" );
            }

            applicationFolder = "/system/lib/";
        }

        // Tracks whether the current candidate loaded; after the loop it decides whether the whole
        // call fails.
        boolean loaded = false;
        for (String agentLibraryFilename : agentLibraryFilenames)
        {
            // A candidate missing from the resolved directory is skipped entirely: neither the
            // /system/lib/ nor the plain-name fallback is tried for it.
            File library = new File( applicationFolder, agentLibraryFilename );

            // Make sure the native library exists
            if ( !library.exists() )
            {
                DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Attempt to load DRM agent native library from "
                        + library.getAbsolutePath() + " failed, file does not exist" );
                continue;
            }
            else
            {
                DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "Attempting to load DRM agent native library from: " + library.getAbsolutePath() );
            }

            // Attempt to load
            try
            {
                // Up to three attempts follow for a present file: an absolute load from the
                // directory, an absolute load from /system/lib/, and finally System.loadLibrary by
                // short name.
                loadLibraryAtPath( library );

                loaded = true;
            }
            catch ( Throwable t1 )
            {
                if ( !silentLoad )
                {
                    DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error loading library: " + t1.getMessage(), t1 );
                    DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Could not load from provided native library directory, will try system" );
                }

                // Fall back to the system library directory
                library = new File( "/system/lib/" + agentLibraryFilename );

                // Both the missing-file and unreadable-file checks in loadLibraryAtPath throw, so
                // a file absent from /system/lib/ moves on to the plain load.
                try
                {
                    loadLibraryAtPath( library );

                    loaded = true;
                }
                catch ( Throwable t2 )
                {
                    if ( !silentLoad )
                    {
                        DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error loading library: " + t2.getMessage(), t2 );
                        DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Could not load from provided native library directory, will plain load - this is not ideal - will attempt to load %s", agentLibraryFilename.substring( 3, agentLibraryFilename.length() - 3 ) );
                    }

                    try
                    {
                        // Strips the "lib" prefix and the ".so" suffix, for example
                        // "libdrmagent_downloadable_jni.so" becomes "drmagent_downloadable_jni",
                        // which is the short name System.loadLibrary expects; this relies on every
                        // name having that shape.
                        System.loadLibrary( agentLibraryFilename.substring( 3, agentLibraryFilename.length() - 3 ) );

                        loaded = true;

                        DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Native library loaded via plain load, not ideal but works for now" );
                    }
                    catch ( Throwable t3 )
                    {
                        if ( !silentLoad )
                        {
                            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Could not load native library: " + t3.getMessage(), t3 );
                        }

                        loaded = false;
                    }
                }
            }

            // Sign the library name to indicate it's been loaded
            if ( loaded ) {

                // Only the name that actually loaded is recorded, and the loop stops, so later
                // candidates are never tried once one succeeds.
                loadedLibraries.put(agentLibraryFilename, true);

                DRMUtilities.logDebug(DRMAgentNativeBridge.class.getSimpleName(), "Library %s loaded successfully", agentLibraryFilename);
                break;
            }
        }

        // Also fires when every candidate was missing from the directory, since no attempt was
        // made and loaded stayed false.
        if(!loaded) {
            throw new DRMAgentException( "Could not load native library", DRMError.NATIVE_LIBRARY_LOAD_ERROR );
        }
    }

    /**
     * Checks existence and readability first so the two cases get distinct DRMErrors, then loads
     * by absolute path.
     */
    private static void loadLibraryAtPath( File inLibraryFile )
    {
        if ( !inLibraryFile.exists() )
        {
            throw new DRMAgentException( "Native library not found: " + inLibraryFile, DRMError.IO_FILE_NOT_FOUND );
        }
        else if ( !inLibraryFile.canRead() )
        {
            throw new DRMAgentException( "Native library can not be read: " + inLibraryFile, DRMError.IO_FILE_ACCESS_DENIED );
        }

        // System.load reports failures as an Error such as UnsatisfiedLinkError, not an Exception,
        // hence the catch of Error; the error is logged and wrapped with
        // NATIVE_LIBRARY_LOAD_ERROR.
        try
        {
            DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "Loading DRM agent native library from: " + inLibraryFile.getAbsolutePath() );

            // Attempt load
            System.load(inLibraryFile.getAbsolutePath());

            DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "DRM agent native library successfully loaded from: " + inLibraryFile.getAbsolutePath() );
        }
        catch ( Error error )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error occurred while loading native library: " + error.getMessage(), error );
            throw new DRMAgentException( "Error occurred while loading native library: " + error.getMessage(), DRMError.NATIVE_LIBRARY_LOAD_ERROR, error );
        }
    }

    /**
     * Tears down the native agent, ignoring its status, and clears the in-process PKI flag so the
     * next initialize relies on keyfile.dat.
     */
    public static void uninitialize( long inAgentHandle )
    {
        nativeUninitializeAgent( inAgentHandle );
        pkiPresent = false;
    }

    /**
     * Forwards the entitlement data and request type ordinal to native code, then turns the native
     * result into a response or an exception. The native call fills a holder object that this
     * method reads for the response buffer and type.
     */
    public static InstallEntitlementResponse installLicense( long inDRMAgentHandle,
            InputStream inDRMDataInputStream,
            int entlDataLength,
            InstallEntitlementRequest.InstallEntitlementRequestType entlRequestType,
            String entlJoinDomainFriendlyName,
            String entlCustomData
    ) throws DRMAgentException
    {
        InstallEntitlementResponse liResponse;
        DRMError errorCode = null;

        // The holder is written by native code only when the install succeeds; on failure it is
        // never read.
        final NativeInstallLicenseResponseHolder nativeResponse = new NativeInstallLicenseResponseHolder();
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName() , "Calling nativeInstallDrmData() " +
                "with EntitlementRequestType: " + entlRequestType.name() + " (ordinal: " + entlRequestType.ordinal() + "), " +
                "joinDomainFriendlyName: " + entlJoinDomainFriendlyName + ", custom data: " + entlCustomData );

        int result = nativeInstallDrmData( inDRMAgentHandle,
                inDRMDataInputStream,
                entlDataLength,
                entlRequestType.ordinal(),
                entlJoinDomainFriendlyName,
                entlCustomData,
                nativeResponse );

        // Results 0, -11 and -12 all count as success and trigger a shakedown whose outcome is
        // only logged.
        if ( result == 0 || result == -11  || result == -12 )
        {
            // Shakedown the system after installation
            systemShakedown();

            // Construct response holder
            liResponse = new InstallEntitlementResponse();
            liResponse.setInstallEntitlementResponseBuffer( nativeResponse.responseData );
            // The response type is found by name from the string the native side wrote into the
            // holder, so an unknown name throws IllegalArgumentException from valueOf.
            liResponse.setInstallEntitlementResponseType( InstallEntitlementResponse.InstallEntitlementResponseType.valueOf( nativeResponse.responseType ) );
        }
        else
        {
            // Only these codes get specific DRMErrors; a -1 that does not meet the handler
            // condition, like any unlisted result, ends as GENERAL_DRM_ERROR.
            switch ( result )
            {

                case -1:
                    // Reported as success when the last error is -27 and a license acquisition handler is registered
                    if ( getLastError() == -27 && licenseAcquisitionHandler.get() != null )
                    {
                        // Success is reported without a response buffer, because the handler
                        // registered on this thread took over license acquisition.
                        liResponse = new InstallEntitlementResponse();
                        liResponse.setInstallEntitlementResponseType( InstallEntitlementResponse.InstallEntitlementResponseType.SUCCESS );
                        return liResponse;
                    }
                    break;

                case -44:
                    errorCode = DRMError.IO_NETWORK_ERROR;
                    break;

                case -49:
                    errorCode = DRMError.IO_HTTP_ERROR;
                    break;

                case -50:
                    errorCode = DRMError.ENTITLEMENT_PROCESSING_ERROR;
                    break;
            }

            throw new DRMAgentException("Error installing entitlement: " + result, errorCode == null ? DRMError.GENERAL_DRM_ERROR : errorCode );
        }

        return liResponse;
    }

    /**
     * Reads the whole credential stream into memory, passes it with the PKI type ordinal and the
     * data directory (as the key file location) to native code, and sets pkiPresent only after a
     * non-failing result.
     */
    public static void installPKI( Context inApplicationContext, PKIType inPKIType, InputStream inDataStream )
    {
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName() , "Importing PKI" );

        // Construct local file system storage location for the keyfile
        final String dataDirectory = DRMUtilities.getDataDirectory( inApplicationContext );

        // The library is loaded before the native credential call, because that call needs the JNI
        // library in place.
        loadAgentLibrary( inApplicationContext );

        int loadPkiCredentialsResult = -1;
        try
        {
            // The stream is closed only after a successful read; readBytes reports read failures
            // itself as DRMAgentException with IO_ERROR.
            byte[] data = readBytes( inDataStream );
            inDataStream.close();
            loadPkiCredentialsResult = nativeLoadPkiCredentials( data, data.length, inPKIType.ordinal(), dataDirectory );
            if ( loadPkiCredentialsResult == -1 )
            {
                throw new DRMAgentException( "Error installing PKI: " + loadPkiCredentialsResult, DRMError.PKI_INSTALLATION_INVALID_DATA );
            }
        }
        catch ( DRMAgentException drmAgentException )
        {
            // Rethrown unchanged so DRMAgentExceptions from readBytes or the -1 check keep their
            // own DRMError and are not rewrapped as PKI errors.
            throw drmAgentException;
        }
        catch ( Exception e )
        {
            // Any other failure, for example a closing error, is reported as invalid PKI data
            // without keeping the cause.
            throw new DRMAgentException( "Error installing PKI: " + e.getMessage(), DRMError.PKI_INSTALLATION_INVALID_DATA );
        }

        pkiPresent = true;
    }

    /**
     * Returns true only when the native shakedown returns 0; the code is logged either way.
     */
    public static boolean systemShakedown()
    {
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "Initiating system shakedown" );

        final int res = nativeShakedown();
        boolean passed = res == 0;

        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "System shakedown completed: %s", passed ? "ok" : ("failed (" + res + ")") );

        return passed;
    }

    /**
     * Copies the stream into memory with StreamBufferUtils.copyStream and returns the bytes; the
     * stream is left open for the caller. IOException maps to IO_ERROR and InterruptedException to
     * INVALID_STATE.
     */
    public static byte[] readBytes( InputStream inputStream )
    {
        try
        {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            StreamBufferUtils.copyStream( inputStream, byteBuffer, 0, 16192 );

            return byteBuffer.toByteArray();

        }
        catch (IOException e)
        {
            throw new DRMAgentException( e.getMessage(), DRMError.IO_ERROR, e );
        }
        catch (InterruptedException e)
        {
            throw new DRMAgentException( "Interrupted while reading bytes", DRMError.INVALID_STATE, e );
        }
    }

    public static int getLastError()
    {
        return nativeGetLastError();
    }

    /**
     * Called with a raw error code and URL string; every Throwable is caught and logged, so
     * nothing propagates back to the caller.
     */
    public static void nativeErrorCallback( int errorCode, String url )
    {
        try
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "%s", "Error callback invoked: error=" + errorCode + " url=" + url );

            // With no callback registered the error is only logged.
            if ( errorCallback != null )
            {
                errorCallback.onError( errorCode, url );
            }
            else
            {
                DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "No error callback listener available to handle error!" );
            }
        }
        catch ( Throwable t )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while propagating error callback: " + t.getMessage(), t );
        }
    }

    /**
     * Same contract as the int overload, but with a DRMError and a URL that is converted to a URI
     * first.
     */
    public static void nativeErrorCallback( DRMError errorCode, URL url )
    {
        try
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error callback invoked: error=" + errorCode + " url=" + url );

            // Stays null when the URL is null or cannot be converted, and the listener still gets
            // the error with a null URI.
            URI nexURL = null;
            if ( url != null )
            {
                try
                {
                    nexURL = url.toURI();
                }
                catch ( URISyntaxException use )
                {
                    DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while converting url: " + use.getMessage(), use );
                }
            }

            if ( errorCallback != null )
            {
                errorCallback.onError( errorCode, nexURL );
            }
            else
            {
                DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "No error callback listener available to handle error!" );
            }
        }
        catch ( Throwable t )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while propagating error callback: " + t.getMessage(), t );
        }
    }

    /**
     * Performs an HTTP request on behalf of native code. It resolves the effective URL from the
     * thread's request context, claims the cache key, then either answers from the cache or
     * fetches from the network. Redirects are followed by recursion, and every failure is turned
     * into an mJNIError code on the returned object instead of an exception.
     */
    public static Object nativeMakeHttpRequestCallback( String reqURL, String type, String headers, byte[] outboundData )
    {
        final HttpRequestCallbackResponse result = new HttpRequestCallbackResponse();

        // Runs before the try block, so a method name that HttpMethod does not know propagates as
        // IllegalArgumentException instead of becoming an mJNIError.
        final HttpMethod reqType = HttpMethod.valueOf( type );

        try
        {
            if (DRMUtilities.isDetailEnabled())
            {
                String.format("HTTP request callback invoked: url=%s type=%s", reqURL, type);
                String.format("Request headers: %s", headers);
            }

            // Check if there is an active HTTP request context
            NativeHttpRequestContext reqContext = getNativeHTTPRequestContext();

            // The override applies only when an override URL is set; without one, the URL native
            // code asked for is used as is.
            boolean urlInReqContextOverriden = reqContext.overrideUrl != null;

            // The last redirect URL takes precedence over the override URL
            if (urlInReqContextOverriden)
            {
                if ( reqContext.hasRedirects() )
                {
                    String lastRedirectUrl = reqContext.redirectUrls.get( reqContext.redirectUrls.size() - 1 );
                    reqURL = lastRedirectUrl.equals(reqURL) ? reqURL : lastRedirectUrl;
                }
                else if ( !reqContext.overrideUrl.equals( reqURL ) )
                {
                    new StringBuilder("URL override in place, replacing ").append(reqURL).append(" with ").append(reqContext.overrideUrl);

                    // Reached only with no redirects and a different URL, so the override URL
                    // replaces the requested one.
                    reqURL = reqContext.overrideUrl;
                }
            }

            // The key combines the effective URL, the method and the raw native header text, so
            // the same URL with different headers or methods is cached and locked separately.
            final String cacheKey = CacheManager2.buildKey(reqURL, type, headers);

            // Either per-thread caching switch enables both reading from and writing back to the
            // cache for this request.
            final boolean canUseCache = ( httpCachingEnabled.get() || inMemoryCachingEnabled.get());

            // Wait until no other thread is downloading this entry; a redirect back to an entry
            // that this thread holds is a loop, which would wait forever
            while (!CacheManager2.markDownloading(cacheKey))
            {
                // Each loop pass means another holder has the key; a key this thread already holds
                // would never be released while it waits, so it fails at once instead. An
                // interrupted sleep ends as mJNIError -44.
                if (reqContext.heldKeys.contains(cacheKey))
                {
                    throw new DRMAgentException("Redirect loop back to " + reqURL, DRMError.IO_HTTP_ERROR);
                }
                Thread.sleep(100);
            }
            // From here the key is held; the finally block below removes it and calls
            // markDownloaded on every exit path, including returns and exceptions, so waiting
            // threads can proceed.
            reqContext.heldKeys.add(cacheKey);

            try
            {
                boolean cachedResponse = false;

                // Attempt to load entry from the cache
                if (canUseCache && CacheManager2.isCached(cacheKey))
                {
                    Object[] cacheArgs = { reqURL };

                    CacheEntry cacheEntry = CacheManager2.loadMediaContent(cacheKey);

                    if (cacheEntry != null)
                    {
                        final int responseContentLength = cacheEntry.getContentLength();
                        // A cached entry with length 0 yields only its code and headers, with a
                        // null buffer and body length 0.
                        if (responseContentLength > 0)
                        {
                            // The pooled buffer is cleared before filling and flipped afterwards,
                            // so native code sees position 0 and limit equal to the cached length.
                            result.mResponseBodyByteBuffer = acquireByteBufferFromPool(responseContentLength);
                            result.mResponseBodyByteBuffer.clear();
                            InputStream cacheStream = cacheEntry.openStream();
                            try
                            {
                                StreamBufferUtils.readFullyIntoByteBuffer(cacheStream, responseContentLength, result.mResponseBodyByteBuffer);
                            }
                            finally
                            {
                                cacheStream.close();
                            }
                            result.mResponseBodyByteBuffer.flip();

                            result.mResponseBodyLength = responseContentLength;
                        }

                        // Cached headers and code are returned even when the entry has no body, so
                        // a cached HEAD response is replayed the same way.
                        result.mResponseHeaders = cacheEntry.headers;
                        result.mResponseCode = cacheEntry.responseCode;

                        cachedResponse = true;
                    }
                }

                if (!cachedResponse)
                {

                    // Check whether we're in offline mode
                    if (DRMUtilities.offlineMode)
                    {
                        // Offline mode only blocks cache misses; cached entries are still served
                        // above. The exception maps to mJNIError -52.
                        DRMUtilities.logError(DRMAgentNativeBridge.class.getSimpleName(), "In offline mode, will not download required data");

                        throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
                    }

                    final URL url;
                    // The request type is found by scanning the raw native header text; it drives
                    // URL rewriting, helper headers and whether a license acquisition handler
                    // takes over.
                    final HTTPConnectionHelper.RequestType requestType = resolveRequestType(headers);

                    URL baseURL = new URL(reqURL);

                    // An installed connection helper may rewrite the URL per request type; the
                    // rewritten URL is used for the connection, while the cache key keeps the
                    // pre-rewrite URL.
                    if (DRMUtilities.connectionHelper != null)
                    {
                        url = DRMUtilities.connectionHelper.rewriteURL(requestType, baseURL);
                    }
                    else
                    {
                        url = baseURL;
                    }

                    // A registered DRMLicenseAcquisitionHandler performs license acquisition requests itself
                    if (requestType == HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION)
                    {
                        // Only license acquisition requests can be taken over, and only by a
                        // handler registered on this thread.
                        final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler = licenseAcquisitionHandler.get();
                        if (drmLicenseAcquisitionHandler != null)
                        {
                            // The outbound bytes are decoded with the platform default charset and
                            // handed to the handler. The result is a bare 200 with no headers or
                            // body, and nothing is cached; the finally block still releases the
                            // cache key.
                            drmLicenseAcquisitionHandler.acquireLicense(null, url, new String(outboundData));

                            result.mResponseCode = HttpURLConnection.HTTP_OK;

                            return result;
                        }
                    }

                    // Construct connection request
                    ConnectionRequest connectionRequest = new ConnectionRequest(url);

                    // Headers are gathered in this map: the helper adds its own first, and the
                    // native headers are put afterwards, so a native header with the same name
                    // replaces the helper's value.
                    final Map<String, List<String>> httpHeaders = new HashMap<String, List<String>>();

                    connectionRequest.headers = httpHeaders;

                    if (DRMUtilities.connectionHelper != null)
                    {
                        DRMUtilities.connectionHelper.addHeaders(requestType, url, httpHeaders);
                    }

                    // Native headers whose names start with "Host" are dropped by addHeaders, so
                    // the host comes from the connection URL.
                    addHeaders(httpHeaders, DRMUtilities.parseHeaders(headers));

                    if (DRMUtilities.nativeListener != null)
                    {
                        new StringBuilder("Proxy enabled, will add to outbound request: ").append(DRMUtilities.nativeListener);

                        // A non-null nativeListener is handed to the connection opener as the
                        // proxy for this request.
                        connectionRequest.proxy = DRMUtilities.nativeListener;
                    }

                    // The helper's setupClient runs after the connection object is created but
                    // before connect, so it can still change request settings.
                    HttpURLConnection client = DRMUtilities.nativeCallbacks.openConnection(reqType, connectionRequest);

                    if (DRMUtilities.connectionHelper != null)
                    {
                        DRMUtilities.connectionHelper.setupClient(client, url);
                    }

                    try
                    {
                        // Interrupt checks before connect and after the response code turn thread
                        // interruption into an InterruptedException, which the outer handler maps
                        // to mJNIError -44.
                        if ( Thread.currentThread().isInterrupted() )
                        {
                            throw new InterruptedException( "Thread interrupted before http request" );
                        }

                        // Connect comes before writing the body, so for POST the output stream is
                        // opened on an already connected request.
                        client.connect();

                        switch (reqType)
                        {
                            case GET:
                                // Do nothing
                                break;

                            case HEAD:
                                // Do nothing
                                break;

                            // Only POST sends the outbound body; GET and HEAD send none even if
                            // outboundData is non-empty.
                            case POST:
                                writeOutboundData(client, outboundData);

                                break;

                            // Any other HttpMethod is rejected with IllegalStateException, which
                            // the generic handler turns into -44.
                            default:
                                throw new IllegalStateException("Unhandled HTTP request type: " + type);
                        }

                        long start = System.currentTimeMillis();
                        // Getting the response code blocks until the server responds, so the
                        // interrupt check after it catches interrupts raised while waiting.
                        int responseCode = client.getResponseCode();
                        new StringBuilder("Response: ").append(responseCode).append(" (%d ms)");
                        Object[] timingArgs = { System.currentTimeMillis() - start };

                        if (Thread.currentThread().isInterrupted())
                        {
                            throw new InterruptedException("Thread interrupted during http request" );
                        }

                        // The helper sees the raw response header map before the status code is
                        // handled, including for redirects and errors.
                        if (DRMUtilities.connectionHelper != null)
                        {
                            DRMUtilities.connectionHelper.processHeaders(requestType, url, client.getHeaderFields());
                        }

                        switch (responseCode)
                        {
                            case HttpURLConnection.HTTP_OK:
                            case HttpURLConnection.HTTP_PARTIAL:
                            {
                                // Only 200 and 206 are treated as success; the code and a
                                // flattened header string are kept on the result.
                                result.mResponseCode = responseCode;
                                result.mResponseHeaders = readHeaders(client);

                                switch (reqType)
                                {
                                    case GET:
                                    case HEAD:
                                        // HEAD shares the GET branch but skips the body, so its
                                        // result has headers, a null buffer and length 0.
                                        if (reqType == HttpMethod.GET)
                                        {
                                            readResponse(client, result);
                                        }

                                        final Object[] args = {result.mResponseBodyLength,
                                                (System.currentTimeMillis() - start)};

                                        break;

                                    case POST:
                                        readResponse(client, result);
                                        break;

                                    default:
                                        throw new IllegalStateException("Unhandled HTTP request type: " + type);
                                }

                                // Writeback to cache if applicable
                                if (canUseCache)
                                {
                                    // The entry is stored under the key built from the effective
                                    // URL, including for HEAD and POST responses; a HEAD response
                                    // is stored with length 0 and no buffer.
                                    CacheManager2.storeItem(CacheManager2.createMediaContentFromBuffer(cacheKey, type, result.mResponseCode, result.mResponseHeaders, result.mResponseBodyLength, result.mResponseBodyByteBuffer));
                                }
                            }
                            break;

                            case HttpURLConnection.HTTP_MOVED_PERM:
                            case HttpURLConnection.HTTP_MOVED_TEMP:
                            case HttpURLConnection.HTTP_SEE_OTHER:
                            // Redirects are followed by recursion, at most MAX_REDIRECTS deep;
                            // each hop appends its target to the thread's request context, so
                            // later calls on this thread take the last redirect URL over the
                            // override URL.
                            case 307: // Temporary Redirect
                            {
                                // Server is redirecting us -- we should do the same
                                String newLocation = client.getHeaderField("Location");

                                // 301, 302, 303 and 307 are all followed with the same method,
                                // headers and outbound body, so a POST answered with 303 is sent
                                // again as a POST.
                                DRMUtilities.logDebug(DRMAgentNativeBridge.class.getSimpleName(), "Received redirect from server, following it: " + newLocation );

                                // heldKeys holds one key per request still open on this thread,
                                // including this one, so after k redirects it holds k+1 keys; a
                                // further redirect is refused once that count exceeds
                                // MAX_REDIRECTS.
                                if ( reqContext.heldKeys.size() > HttpDataRetriever.MAX_REDIRECTS )
                                {
                                    throw new DRMAgentException( "Too many redirects, the last to " + newLocation, DRMError.IO_HTTP_ERROR );
                                }

                                // Remember the redirect URL
                                reqContext.redirectUrls.add( newLocation );

                                // The nested call's result is returned as is; this level's finally
                                // still closes the connection and releases its own cache key.
                                return nativeMakeHttpRequestCallback(newLocation, type, headers, outboundData);
                            }

                            // These codes and any unlisted code all map to IO_HTTP_ERROR, which
                            // the handler below turns into mJNIError -49.
                            case 401: // Unauthorized
                            case 404: // Not Found
                            case 500: // Internal Server Error
                                DRMUtilities.logError(DRMAgentNativeBridge.class.getSimpleName(), "Error occurred while executing HTTP callback: " + responseCode );
                                throw new DRMAgentException("Error occurred while executing HTTP callback: " + responseCode, DRMError.IO_HTTP_ERROR);

                            default:
                                throw new DRMAgentException("Unhandled response code: " + responseCode, DRMError.IO_HTTP_ERROR);
                        }
                    }
                    finally
                    {
                        DRMUtilities.closeQuietly(client, null);
                    }
                }
            }
            finally
            {
                // Runs after any nested redirect call has already released its own key, so keys
                // are released innermost first.
                reqContext.heldKeys.remove(cacheKey);
                CacheManager2.markDownloaded(cacheKey);
            }
        }
        catch ( DRMAgentException e )
        {
            // The response code is not reset here, so a failure after the status was read, such as
            // a failed cache write, still reports that code next to the error.
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while performing outbound HTTP request: " + e.getMessage(), e );

            result.mResponseHeaders = null;
            result.mResponseBodyLength = 0;

            if ( result.mResponseBodyByteBuffer != null )
            {
                returnByteBufferToPool( result.mResponseBodyByteBuffer );
            }
            result.mResponseBodyByteBuffer = null;

            // Only HTTP errors (-49) and offline mode (-52) get their own codes; every other
            // DRMError, including I/O and redirect-loop failures, becomes -44.
            switch ( e.getDRMError() )
            {
            case IO_HTTP_ERROR:
                result.mJNIError = -49;
                break;
            case IO_HTTP_OFFLINE_MODE_ERROR:
                result.mJNIError = -52;
                break;
            default:
                result.mJNIError = -44;
                break;
            }
        }
        catch ( Exception e )
        {
            // Non-DRM exceptions, such as a malformed URL, interruption or an unhandled method,
            // always become -44, and any pooled buffer is returned.
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while performing outbound HTTP request: " + e.getMessage(), e );

            result.mResponseHeaders = null;

            if ( result.mResponseBodyByteBuffer != null )
            {
                returnByteBufferToPool( result.mResponseBodyByteBuffer );
            }
            result.mResponseBodyByteBuffer = null;
            result.mResponseBodyLength = 0;
            result.mJNIError = -44;
        }

        return result;
    }

    /**
     * Writes the whole outbound array through a buffered stream, then flushes and closes it so the
     * body is sent before the response is read.
     */
    private static void writeOutboundData(HttpURLConnection inConnection, byte[] outboundData) throws IOException
    {
        final OutputStream outputStream = new BufferedOutputStream(inConnection.getOutputStream());

        outputStream.write(outboundData);

        outputStream.flush();
        outputStream.close();
    }

    /**
     * Checks the raw header text for protocol identifiers in a fixed order: join domain, license
     * acknowledgement, license acquisition, leave domain, then revocation list. The first one
     * found wins, and UNKNOWN is returned when none is present.
     */
    private static HTTPConnectionHelper.RequestType resolveRequestType(String inHeaders)
    {
        HTTPConnectionHelper.RequestType result = HTTPConnectionHelper.RequestType.UNKNOWN;

        if (inHeaders.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain"))
        {
            result = HTTPConnectionHelper.RequestType.PLAYREADY_JOIN_DOMAIN;
        }
        else if (inHeaders.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense"))
        {
            result = HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACKNOWLEDGEMENT;
        }
        else if (inHeaders.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense"))
        {
            result = HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION;
        }
        else if (inHeaders.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain"))
        {
            result = HTTPConnectionHelper.RequestType.PLAYREADY_LEAVE_DOMAIN;
        }
        else if (inHeaders.contains("http://go.microsoft.com/fwlink/?LinkId=110086"))
        {
            result = HTTPConnectionHelper.RequestType.PLAYREADY_REVOCATION_LIST_RETRIEVAL;
        }

        return result;
    }

    /**
     * Each native header is a name/value pair; entries are put, not merged, so a repeated name
     * keeps only its last value.
     */
    private static void addHeaders( Map<String, List<String>> unifiedHeaders, List<String[]> headers )
    {
        for ( String[] header : headers )
        {
            // Host headers from native are not forwarded
            if ( !header[0].startsWith( "Host" ) )
            {
                // The prefix test is case-sensitive, so a lowercase "host" header is still
                // forwarded.
                unifiedHeaders.put( header[0], Arrays.asList( header[1] ) );
            }
        }
    }

    /**
     * Flattens the response headers into "Name: value\r\n" lines in the map's iteration order; for
     * example a Content-Type of video/mp2t becomes "Content-Type: video/mp2t\r\n".
     */
    private static String readHeaders( HttpURLConnection client )
    {
        final Map<String, List<String>> responseHeaders = client.getHeaderFields();

        String headerString = "";
        StringBuilder responseBuffer = new StringBuilder();

        for ( Map.Entry<String, List<String>> entry : responseHeaders.entrySet() )
        {
            // HttpURLConnection stores the status line under a null key, and this skips it.
            if ( entry.getKey() != null )
            {
                responseBuffer.append( entry.getKey() );
                responseBuffer.append( ": " );

                List<String> value = entry.getValue();

                if ( (value != null) && (value.isEmpty() == false) )
                {
                    // Only the first value of a repeated header is kept.
                    responseBuffer.append( value.get( 0 ) );
                }
                else
                {
                    // A header with no values is written as two literal double-quote characters.
                    responseBuffer.append( "\"\"" );
                }

                responseBuffer.append( "\r\n" );
            }
        }

        headerString = responseBuffer.toString();

        if ( DRMUtilities.isDetailEnabled() )
        {
            new StringBuilder( "Found headers: " ).append( headerString );
        }

        return headerString;
    }

    /**
     * Reads the body into a pooled buffer only when the server declares a positive Content-Length;
     * an unknown length (-1) or 0 leaves the buffer null and the length 0.
     */
    private static void readResponse( HttpURLConnection inConnection, HttpRequestCallbackResponse inOutResult ) throws InterruptedException
    {
        int contentLength = inConnection.getContentLength();

        long bytesRead = 0;

        inOutResult.mResponseBodyByteBuffer = null;
        inOutResult.mResponseBodyLength = 0;

        try
        {
            // Responses without a declared length, such as chunked ones, are not read at all, so
            // native code receives no body for them.
            if ( contentLength > 0 )
            {
                InputStream inputStream = inConnection.getInputStream();

                try
                {
                    // The buffer is sized from the declared length, and the reported length is the
                    // number of bytes actually read, which can be less if the stream ends early.
                    inOutResult.mResponseBodyByteBuffer = acquireByteBufferFromPool( contentLength );
                    inOutResult.mResponseBodyByteBuffer.clear();
                    bytesRead = StreamBufferUtils.readFullyIntoByteBuffer( new BufferedInputStream( inputStream ), contentLength, inOutResult.mResponseBodyByteBuffer );
                    inOutResult.mResponseBodyByteBuffer.flip();
                    inOutResult.mResponseBodyLength = (int) bytesRead;
                }
                finally
                {
                    // The input stream and connection are passed to closeQuietly on every path
                    // once the stream has been opened.
                    DRMUtilities.closeQuietly(inConnection, inputStream);
                }
            }
        }
        catch ( InterruptedException e )
        {
            // Rethrown unchanged so the HTTP callback's generic handler maps it to -44 and does
            // not treat it as a read error.
            throw e;
        }
        catch ( IOException e )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while reading data: " + e.getMessage(), e );
            // Read I/O failures become IO_HTTP_ERROR (mJNIError -49); any other failure becomes
            // IO_ERROR (-44) without its cause.
            throw new DRMAgentException( "Error while reading data", DRMError.IO_HTTP_ERROR, e );
        }
        catch ( Exception e )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while reading data: " + e.getMessage(), e );
            throw new DRMAgentException( "Error while reading data", DRMError.IO_ERROR );
        }
    }

    /**
     * Passes a downloaded playlist to the content's KeyExtensionManager, but only when the error
     * callback supplies a configuration with headless HLS enabled; otherwise it returns without
     * doing anything. The cast runs first, so contentHandle must be a DRMContentImpl.
     */
    public static void nativePlaylistDownloadedCallback( Object contentHandle, final String name, final String originalHost, final String playlistURL, final String playlistContent )
    {
        final DRMContentImpl drmContent = (DRMContentImpl) contentHandle;

        DRMAgentConfiguration configuration = errorCallback != null ? errorCallback.getConfiguration() : null;

        if (configuration == null || !configuration.useHeadlessHLS())
        {
            return;
        }

        try
        {
            DRMUtilities.logDebug(DRMAgentNativeBridge.class.getSimpleName(), String.format("Playlist downloaded: uuid=%s baseURL=%s url=%s", name, originalHost, playlistURL));
            String.format("Playlist downloaded: playlist=%s", playlistContent);

            // The local-playback flag goes along with the playlist; any exception is logged and
            // never reaches the caller.
            drmContent.getKeyExtensionManager().processPlaylist( name, originalHost, playlistURL, playlistContent, drmContent.isLocalPlayback() );
        }
        catch (Exception e)
        {
            DRMUtilities.logError(DRMAgentNativeBridge.class.getSimpleName(), "Error while handling downloaded playlist: " + e.getMessage(), e);
        }
    }

    /**
     * For local playback it resolves the key URL and gets key information from the content's
     * KeyExtensionManager on a helper thread, waiting up to 20 seconds. In every other case,
     * including a timeout or failure, it returns null.
     */
    public static Object nativeRetriveKeyInformation( Object contentHandle, String name, final String originalHost, String playlistURL, String targetURL )
    {
        final DRMContentImpl drmContent = (DRMContentImpl) contentHandle;

        if ( drmContent.isLocalPlayback() )
        {
            DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "Retrieving key information: uuid=" + name + " baseURL=" + originalHost + " url=" + playlistURL + " target=" + targetURL );

            final URI uri;

            // Reconstruct target URI
            if ( !targetURL.startsWith( "http://" ) && !targetURL.startsWith( "https://" ) )
            {
                URI playlistHost;

                if ( !originalHost.equals( playlistURL ) )
                {
                    URI playlistURI = URI.create( originalHost );
                    playlistHost = URI.create( playlistURI.resolve( "." ).toString() + playlistURL );
                }
                else
                {
                    playlistHost = URI.create( originalHost );
                }

                URI targetURI = playlistHost.resolve( "." );
                uri = URI.create( targetURI.toString() + targetURL );
            }
            else
            {
                // Absolute http or https targets are used unchanged.
                uri = URI.create( targetURL );
            }

            // Retrieve key information from the extension key manager
            final Exchanger<KeyExtensionManager.KeyInformation> keyInformationExchanger = new Exchanger<KeyExtensionManager.KeyInformation>();

            // The retrieval runs on a new thread that meets this one at the Exchanger; each call
            // starts its own thread.
            new Thread( new Runnable()
            {
                @Override
                public final void run()
                {
                    Exception failureException = null;

                    KeyExtensionManager.KeyInformation keyInformation = null;

                    try
                    {
                        // If retrieval throws, keyInformation stays null and is still exchanged in
                        // the finally block, so the waiting caller gets null at once instead of
                        // timing out.
                        keyInformation = drmContent.getKeyExtensionManager().getKeyInformation( uri.toString() );

                        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "Key information received, pursuing exchange" );
                    }
                    catch ( Exception e )
                    {
                        failureException = e;
                    }
                    finally
                    {
                        try
                        {
                            keyInformationExchanger.exchange( keyInformation );
                        }
                        catch ( Exception e )
                        {
                            failureException = e;
                        }
                    }

                    if ( failureException != null )
                    {
                        // Something went wrong
                        DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error occurred during key information retrieval: " + failureException.getMessage(), failureException );
                    }
                }
            } ).start();

            DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "Thread started, awaiting exchange" );

            // Let's wait for the extension handler
            try
            {
                // This side offers null and receives the helper's value; a timeout or interruption
                // after 20 seconds is logged, and the method returns null.
                KeyExtensionManager.KeyInformation resultInformation = keyInformationExchanger.exchange( null, 20, TimeUnit.SECONDS );

                return resultInformation;
            }
            catch ( Exception e )
            {
                DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error occurred while waiting for key information: " + e.getMessage(), e );
            }
        }

        return null;
    }

    /**
     * Answers native cache reads. For an HLS master request it builds a reduced master playlist
     * from the download-and-play request. Otherwise it looks the object up in CacheManager2 under
     * a key made from the original host and a differentiator, returning null when nothing is
     * cached or anything fails.
     */
    public static byte[] nativeHttpRetrieveCachedData( Object contentHandle, String originalHost, String requestedURL, long offset, long length )
    {
        try
        {
            URI url = URI.create( requestedURL );
            final DRMContentImpl drmContent = (DRMContentImpl) contentHandle;

            // HLS playlist handling
            if ( drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING && url.getPath().endsWith( "m3u8" ) )
            {
                HlsPlaylist2 manifest = drmContent.getCacheManager();

                // The reduced master is built only when the original URL itself is requested and
                // the cached manifest is not a variant; other playlists are looked up in the
                // cache.
                if ( originalHost.equals( requestedURL ) && !manifest.variant )
                {
                    final DRMContent.DownloadAndPlayRequest downloadAndPlayRequest = drmContent.getDownloadAndPlayRequest();

                    // Rewrite playlist base on download content
                    PlaylistWriter writer = new PlaylistWriter();
                    // The writer is opened against the requested URL and set to playlist version 4
                    // before any tags are written.
                    writer.open( url.toURL(), 1000 );

                    // Set a version, default to 4
                    writer.setVersion( 4 );

                    List<HlsPlaylist2> renditions = manifest.getRenditions();

                    // One scratch playlist object is reused for every written entry: its tag line,
                    // and for the variant its URI, are set just before each write.
                    HlsPlaylist2 master = new HlsPlaylist2( manifest.getSourceUrl(), manifest.content );

                    List<DRMContent.SubtitleTrack> subtitleTracks = downloadAndPlayRequest.mSubtitleTracks;
                    // For each requested subtitle track, the first matching subtitle rendition is
                    // written under group "subs"; a track with no match adds nothing.
                    for ( DRMContent.SubtitleTrack track : subtitleTracks )
                    {
                        for ( HlsPlaylist2 rendition : renditions )
                        {
                            if ( rendition.getMediaType() == MediaType.SUBTITLES && rendition.getSubtitleTrack() != null && SubtitleTrackHelper.isSame( rendition.getSubtitleTrack(), track ) )
                            {
                                master.tagLine = rewritePlayListTag( rendition, "SUBTITLES", "subs" );

                                writer.writeRendition( master );

                                break;
                            }
                        }
                    }

                    List<DRMContent.AudioTrack> audioTracks = downloadAndPlayRequest.mAudioTracks;
                    for ( DRMContent.AudioTrack track : audioTracks )
                    {
                        for ( HlsPlaylist2 rendition : renditions )
                        {
                            // Audio renditions are matched the same way and written under group
                            // "audio".
                            if ( rendition.getMediaType() == MediaType.AUDIO && AudioTrackHelper.isSame( rendition.getAudioTrack(), track ) )
                            {
                                master.tagLine = rewritePlayListTag( rendition, "AUDIO", "audio" );

                                writer.writeRendition( master );

                                break;
                            }
                        }
                    }

                    // Write back updated media playlist
                    HlsPlaylist2 downloadedVariant = manifest.findVariantByLevel( downloadAndPlayRequest.mVideoQualityLevel );

                    // The variant for the downloaded quality level supplies the bandwidth and the
                    // remaining attributes of the single variant entry.
                    Map<String, HlsPlaylist2.Attribute> variantAttributes = downloadedVariant.getAttributes();

                    // Group references are added only when tracks were requested. For example,
                    // bandwidth 800000 with one subtitle and one audio track starts the tag as
                    // "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,SUBTITLES="subs",AUDIO="audio"".
                    StringBuilder newVariantTag = new StringBuilder( "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=" + downloadedVariant.getBandwidth() );
                    if ( subtitleTracks.size() > 0 )
                    {
                        newVariantTag.append( ",SUBTITLES=\"subs\"" );
                    }
                    if ( audioTracks.size() > 0 )
                    {
                        newVariantTag.append( ",AUDIO=\"audio\"" );
                    }

                    for ( Map.Entry<String, HlsPlaylist2.Attribute> entry : variantAttributes.entrySet() )
                    {
                        // Skip invalid or unsupported attributes in root playlists
                        if ( "GROUP-ID".equals( entry.getKey() ) || "AUTOSELECT".equals( entry.getKey() ) || "DEFAULT".equals( entry.getKey() ) || "SUBTITLES".equals( entry.getKey() ) || "AUDIO".equals( entry.getKey() ) )
                        {
                            continue;
                        }

                        // Each remaining attribute is appended as key=extra, with extra written as
                        // stored.
                        newVariantTag.append( ',' ).append( entry.getKey() ).append( '=' ).append( entry.getValue().extra );
                    }

                    // Re-write variant using one corresponding to quality level
                    master.tagLine = newVariantTag.toString();
                    // The single variant points at the downloaded variant's URI, so the player
                    // sees only that quality level.
                    master.setUriString( downloadedVariant.getUriString() );

                    writer.writeVariant( master );

                    // Write back updated media playlist
                    byte[] playlistBytes = writer.toBytes();

                    // An empty or null playlist fails these checks; the exception is caught below
                    // and the method returns null.
                    Preconditions2.checkArgument( playlistBytes != null );
                    Preconditions2.checkArgument( playlistBytes.length > 0 );

                    if( DRMUtilities.isDetailEnabled() )
                    {
                        new StringBuilder( "NEX-Playlist: " ).append( new String( playlistBytes ) );
                    }

                    return playlistBytes;
                }
                else
                {
                    // Content
                    String contentDifferentiator = createDifferentiator( drmContent, originalHost, requestedURL );

                    // Segment
                    final String cacheKey = CacheManager2.buildKey( originalHost, contentDifferentiator, null );

                    // See if this has been cached
                    final CacheEntry mediaContent = CacheManager2.loadMediaContent( cacheKey );
                    // A cached non-master playlist is returned directly; a miss falls through to
                    // the general lookup below with the same base key.
                    if (mediaContent != null)
                    {
                        Object[] cachedArgs = { url };
                        return mediaContent.getBytes();
                    }
                }
            }

            Object[] requestArgs = { url, originalHost, offset, length };

            String objectDifferentiator = createDifferentiator( drmContent, originalHost, requestedURL );

            // Ranged requests are differentiated by their offset
            if ( offset != -1 )
            {
                objectDifferentiator = objectDifferentiator + "@" + offset;
            }

            final String cacheKey = CacheManager2.buildKey( originalHost, objectDifferentiator, null );

            boolean cachedItem;

            // This path only reads the cache. If the mark is free it is released at once; if
            // another thread holds it, this thread polls until that download lands in the cache.
            if ( !CacheManager2.markDownloading( cacheKey ) )
            {
                // Another thread is downloading this entry, wait for it to become cached
                int backoffFactor = 50;
                // Set on each poll and logged once waiting ends.
                int remaining;
                while ( true )
                {
                    try
                    {
                        // Polls every 200 ms. The counter starts at 50 and the loop stops after
                        // the poll made at counter 0, so an item that never appears is given up on
                        // after 51 polls, about 10.2 seconds.
                        Thread.sleep( 200 );

                        // Check cache for item
                        cachedItem = CacheManager2.isCached( cacheKey );
                    }
                    catch (InterruptedException e)
                    {
                        DRMUtilities.logError(DRMAgentNativeBridge.class.getSimpleName(), "Interrupted while waiting for cached entry" + e.getMessage(), e);

                        throw e;
                    }

                    if ( cachedItem )
                    {
                        // Records how many polls were left when the item appeared.
                        remaining = backoffFactor;
                        break;
                    }

                    remaining = backoffFactor - 1;
                    if ( backoffFactor <= 0 )
                    {
                        break;
                    }
                    backoffFactor = remaining;
                }

                DRMUtilities.logDebug(DRMAgentNativeBridge.class.getSimpleName(), "Content is no" + (cachedItem ? "w" : "t") + " cached after waiting for %d ms. ", 10000 - remaining * 200);

                if (!cachedItem)
                {
                    CacheManager2.isCached(cacheKey);
                }
            }
            else
            {
                // The mark was free, so it is released straight away; nothing is downloaded here.
                CacheManager2.markDownloaded( cacheKey );
            }

            // Whether or not the wait succeeded, the cache is read once more; a null entry makes
            // the method return null.
            final CacheEntry mediaContent = CacheManager2.loadMediaContent( cacheKey );
            if ( mediaContent != null )
            {
                Object[] cachedArgs = { url };
                return mediaContent.getBytes();
            }
            else
            {
                Object[] missingArgs = { url };
            }
        }
        catch ( Exception e )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while attempting to retrieve cached data: " + e.getMessage(), e );
        }

        // Reached on a cache miss or any exception, including an interruption while waiting.
        return null;
    }

    /**
     * Builds an EXT-X-MEDIA tag with the given TYPE and a fixed GROUP-ID, copying the rendition's
     * other attributes except GROUP-ID, AUTOSELECT, DEFAULT and TYPE, so no rendition is marked
     * default or autoselect.
     */
    private static String rewritePlayListTag( HlsPlaylist2 rendition, String typeStr, String groupId )
    {
        Map<String, HlsPlaylist2.Attribute> renditionAttributes = rendition.getAttributes();

        StringBuilder newTagLine = new StringBuilder( "#EXT-X-MEDIA:TYPE=" + typeStr + ",GROUP-ID=\"" + groupId + "\"" );
        for ( Map.Entry<String, HlsPlaylist2.Attribute> entry : renditionAttributes.entrySet() )
        {
            // Skip invalid or unsupported attributes in root playlists
            if ( "GROUP-ID".equals( entry.getKey() ) || "AUTOSELECT".equals( entry.getKey() ) || "DEFAULT".equals( entry.getKey() ) || "TYPE".equals( entry.getKey() ) )
            {
                continue;
            }

            // For example, a LANGUAGE attribute whose extra is "en" in quotes, with type AUDIO and
            // group "audio", gives "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="audio",LANGUAGE="en"".
            newTagLine.append( ',' ).append( entry.getKey() ).append( '=' ).append( entry.getValue().extra );
        }

        return newTagLine.toString();
    }

    /**
     * Computes the second part of a cache key, based on how the requested URI relates to the base
     * URL. The checks are case-insensitive, but the returned value keeps the URI's original case.
     */
    private static String createDifferentiator( DRMContentImpl content, String baseURL, String uri )
    {
        // Normalize differentiator uri
        String uriCheck = uri.toLowerCase();

        String differentiator = null;

        // When the URI equals the base URL, only a Smooth Streaming ".ism/manifest" gets the fixed
        // "MEDIA-DESCRIPTOR"; any other such request returns null.
        if ( !baseURL.equals( uri ) )
        {
            // The tests are plain substring checks, so any URI containing ".ts", ".aac", ".m3u8",
            // ".vtt" or ".webvtt" anywhere counts, as does every URI when the content itself is
            // HLS.
            boolean isHLS = content != null && content.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING;
            boolean isHlsContent = uriCheck.contains( ".m3u8" ) || uriCheck.contains( ".ts" ) || uriCheck.contains( ".aac" );
            boolean isSubtitleContent = uriCheck.contains( ".webvtt" ) || uriCheck.contains( ".vtt" );

            if ( isHLS || isHlsContent || isSubtitleContent )
            {
                differentiator = uri;
            }
            else
            {
                differentiator = "GET: " + uri;
            }
        }
        else
        {
            if ( uriCheck.contains( ".ism/manifest" ) )
            {
                differentiator = "MEDIA-DESCRIPTOR";
            }
        }

        return differentiator;
    }

    /**
     * Stores a fragment under a key made with the same differentiator and offset-suffix rules that
     * nativeHttpRetrieveCachedData uses to read it. It always returns null, and any failure is
     * only logged.
     */
    public static String nativeHttpStoreCachedData( String originalHost, String requestedURL, long fragmentOffset, long fragmentLength, long totalLength, byte[] data )
    {
        try
        {
            DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "Storing cached data for %s (%s) - %d/%d/%d/%d", requestedURL, originalHost, fragmentOffset, fragmentLength, totalLength, data.length );

            // No content object is passed, so only the URI substring checks decide whether the
            // "GET: " prefix is used.
            String objectDifferentiator = createDifferentiator( null, originalHost, requestedURL );

            // Ranged fragments are differentiated by their offset, as when they are read back
            if ( fragmentOffset != -1 )
            {
                objectDifferentiator = objectDifferentiator + "@" + fragmentOffset;
            }

            // buildKey gets a null third part, matching the lookup keys built in
            // nativeHttpRetrieveCachedData.
            String objectKey = CacheManager2.buildKey( originalHost, objectDifferentiator, null );

            // Stored entries always carry code 200, no headers and the whole byte array; the total
            // length does not change the key.
            final CacheEntry cacheEntry = CacheManager2.createMediaContentFromBytes( objectKey, "", 200, null, data.length, data );

            // Storing under an existing key is left to CacheManager2; this method does not check
            // for an earlier entry.
            CacheManager2.storeItem( cacheEntry );
        }
        catch ( Exception e )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while attempting to retrieve cached data: " + e.getMessage(), e );
        }

        return null;
    }

    /**
     * Turns a segment download report into a QOS event and passes it to the QOS reporter, but only
     * while QOS is enabled. A content ID that is not a UUID string, or a malformed URL, is logged
     * and dropped.
     */
    public static void nativeReportDownload( String drmContentID,
            String segmentURL,
            int drmContentBitrate,
            int segmentHttpResponseCode,
            String segmentIdentifier,
            long segmentDownloadStartTimestamp,
            int segmentDurationUntilData,
            int segmentDurationInData,
            long segmentDownloadEndTimestamp,
            int segmentContentLength )
    {
        try
        {
            // Only report media download events when QOS is enabled
            if ( DRMUtilities.lock.isQOSEnabled() )
            {
                if ( DRMUtilities.isDetailEnabled() )
                {
                    Object[] reportDetails = { drmContentID, segmentURL, drmContentBitrate, segmentHttpResponseCode, segmentIdentifier,
                            segmentDownloadStartTimestamp, segmentDownloadEndTimestamp, segmentDurationUntilData, segmentDurationInData,
                            segmentContentLength };
                }

                // Create download event
                QosEvent downloadEvent = new QosEvent( UUID.fromString( drmContentID ), URI.create( segmentURL ) );

                // The download is attributed to the player client and marked as not meant for the
                // cache.
                QOSInfo.MediaFragmentDownload mediaFragmentDownload = new QOSInfo.MediaFragmentDownload();

                mediaFragmentDownload.mDownloadClientType = QOSInfo.DownloadClientType.PLAYER;

                QOSInfo.MediaFragment mediaFragment = new QOSInfo.MediaFragment();
                mediaFragment.mDataSize = segmentContentLength;
                // Duration is the end timestamp minus the start, so start 1000 and end 1450 give
                // 450; the data fragment below uses the same difference.
                mediaFragment.mDuration = segmentDownloadEndTimestamp - segmentDownloadStartTimestamp;
                mediaFragment.mForCache = false;
                mediaFragment.mBitrate = drmContentBitrate;

                // Both the fixed HTTP 200 and the segment's actual response code are passed to the
                // fragment.
                QOSInfo.DownloadedDataFragment downloadedDataFragment = new QOSInfo.DownloadedDataFragment( segmentIdentifier, segmentContentLength, ( segmentDownloadEndTimestamp - segmentDownloadStartTimestamp ), HttpURLConnection.HTTP_OK, segmentHttpResponseCode );
                downloadedDataFragment.mDurationUntilData = segmentDurationUntilData;
                downloadedDataFragment.mStartTime = segmentDownloadStartTimestamp;
                downloadedDataFragment.mEndTime = segmentDownloadEndTimestamp;
                downloadedDataFragment.mDurationInIO = segmentDurationInData;
                // The URL is parsed again as a java.net.URL, so a segment URL that URI accepts but
                // URL rejects makes the report fail here.
                downloadedDataFragment.setURL( new URL( segmentURL ) );

                mediaFragment.addDownloadedDataFragment( downloadedDataFragment );

                mediaFragmentDownload.mMediaFragment = mediaFragment;

                downloadEvent.fragmentDownload = mediaFragmentDownload;

                // Hand the event to QOS reporting
                DRMUtilities.lock.reportEvent( downloadEvent );
            }
        }
        catch ( Exception e )
        {
            DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while creating download event: " + e.getMessage(), e );
        }
    }

    /**
     * Returns the license acquisition handler bound to the thread that the native request is running in
     *
     * @return The associated license acquisition handler
     */
    public static DRMLicenseAcquisitionHandler getLicenseAcquisitionHandler()
    {
        return licenseAcquisitionHandler.get();
    }

    /**
     * The handler stays bound to the calling thread until unsetLicenseAcquisitionHandler runs, so
     * on pooled threads it also applies to later requests.
     */
    public static void setLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler licenseHandler)
    {
        licenseAcquisitionHandler.set(licenseHandler);
    }

    /**
     * Removes the thread's value, so the next get returns the null initial value again.
     */
    public static void unsetLicenseAcquisitionHandler()
    {
        licenseAcquisitionHandler.remove();
    }

    /**
     * Replaces the calling thread's request context, so that thread's later HTTP callbacks share
     * this object's override URL, redirect list and held keys.
     */
    public static void setNativeHTTPReq1duestContext( NativeHttpRequestContext handle )
    {
        requestContext.set( handle );
    }

    /**
     * Returns the request context associated with the native execution
     *
     * @return The request context of the current thread
     */
    public static NativeHttpRequestContext getNativeHTTPRequestContext() {
        return requestContext.get();
    }

    /**
     * Affects only the calling thread; the HTTP callback checks it on every request.
     */
    public static void enableHTTPCachingForThread()
    {
        httpCachingEnabled.set( Boolean.TRUE );
    }

    public static void disableHTTPCachingForThread()
    {
        httpCachingEnabled.set( Boolean.FALSE );
    }

    /**
     * Logs a banner with API version, platform, CPU and memory details. The memory lines read the
     * stored memoryInfo, so at least one non-null MemoryInfo must have been passed by this or an
     * earlier call.
     */
    public static void printVersionInfo( ActivityManager.MemoryInfo memInfo )
    {
        // Track provided memory info
        if ( memInfo != null ) {
            // A null argument keeps the previously stored info instead of clearing it.
            DRMAgentNativeBridge.memoryInfo = memInfo;
        }

        // Print agent information
        DRMAgentVersionInfo versionInfo = DRMAgent.DRMAgentFactory.getDRMVersion();

        // Cpu Information
        String cpuInfo = readCPUInfo();
        // Prefers the "model name" field and falls back to "Processor", then to "UNKNOWN" when
        // neither appears or /proc/cpuinfo could not be read.
        String cpuModel = getCPUInfoField( cpuInfo, "model name" );

        if ( cpuModel == null )
        {
            cpuModel = getCPUInfoField( cpuInfo, "Processor" );
        }

        if ( cpuModel == null )
        {
            cpuModel = "UNKNOWN";
        }

        // The vendor uses "vendor_id" first, then "Hardware", with the same "UNKNOWN" fallback.
        String cpuVendor = getCPUInfoField( cpuInfo, "vendor_id" );

        if ( cpuVendor == null )
        {
            cpuVendor = getCPUInfoField( cpuInfo, "Hardware" );
        }

        if ( cpuVendor == null )
        {
            cpuVendor = "UNKNOWN";
        }

        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "=============================================================================================================" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "++===========================================================================================================" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "|| INSIDE Secure DRM Fusion Downloadable Agent" );

        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||     API Version:          v"
                + versionInfo.getAPIVersion()
                + " built on "
                + versionInfo.getAPIBuildDate() );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||     Platform Information: " + Build.MODEL + "/" + Build.PRODUCT + "/" + Build.VERSION.SDK_INT + "/" + Build.MANUFACTURER + "" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||     OS Information:       " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") - " + System.getProperty( "os.name" ) + "/" + System.getProperty( "os.version" ) + "/" + System.getProperty( "os.arch" ) );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||     CPU Vendor:           " + cpuVendor );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||     CPU Model:            " + cpuModel);

        // Mem info
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||     Memory Information" );
        // Total memory is shown only on Jelly Bean and later; older releases show "Not Available".
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||          Available/Total: %s/%s", DRMUtilities.formatBytes( memoryInfo.availMem ), getTotalMemoryAvailable( memoryInfo ) );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||          Threshold/Low:   %s/%s", DRMUtilities.formatBytes( memoryInfo.threshold ), memoryInfo.lowMemory ? "yes" : "no" );


        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "++===========================================================================================================" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "=============================================================================================================" );
    }

    /**
     * Logs the core agent and RAD details filled during initialize. RAD fields set to -1 are
     * omitted, except the expiration date, which is always printed.
     */
    public static void printMiscellaneousInfo()
    {
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "=============================================================================================================" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "++===========================================================================================================" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "|| INSIDE Secure DRM Fusion Downloadable Agent" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||     Core Agent Information" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||         Version:             %s", coreAgentInfo.getVersion() );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||         Build Date:          %s", coreAgentInfo.getBuildDate() );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||     RAD Information" );
        if ( radInfo.customerIdentifier != -1 )
        {
            DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||         Customer Identifier: %s", radInfo.getCustomerIdentifier() );
        }
        if ( radInfo.generationDate != -1 )
        {
            DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||         Generation Date:     %s", radInfo.getGenerationDate() );
        }
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||         Expiration Date:     %s", radInfo.getExpirationDate() );
        if ( radInfo.type != -1 )
        {
            DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "||         Type:                %s", radInfo.getType() );
        }
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "++===========================================================================================================" );
        DRMUtilities.logDebug( DRMAgentNativeBridge.class.getSimpleName(), "=============================================================================================================" );
    }

    /**
     * MemoryInfo.totalMem exists only from API 16, so the level check keeps older releases from
     * touching it.
     */
    private static String getTotalMemoryAvailable( ActivityManager.MemoryInfo memInfo )
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? "Not Available" : getTotalMemoryCompatV16( memInfo );
    }

    /**
     * The annotation only marks this helper as needing API 16; the caller's check is what keeps it
     * from running on older releases.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static String getTotalMemoryCompatV16( ActivityManager.MemoryInfo memInfo )
    {
        return DRMUtilities.formatBytes( memInfo.totalMem );
    }

    /**
     * Returns /proc/cpuinfo as one string, or an empty string when the file is missing or reading
     * fails.
     */
    private static String readCPUInfo()
    {
        String cpuInfo = "";

        if ( new File( "/proc/cpuinfo" ).exists() )
        {
            try
            {
                BufferedReader br = new BufferedReader( new FileReader( new File( "/proc/cpuinfo" ) ) );
                try
                {
                    String aLine;
                    while ( (aLine = br.readLine()) != null )
                    {
                        // Each line gets a trailing "\n", so any field found later always has a
                        // newline after it for getCPUInfoField to stop at.
                        cpuInfo += aLine + "\n";
                    }
                }
                finally
                {
                    br.close();
                }
            }
            catch ( IOException e )
            {
                DRMUtilities.logError( DRMAgentNativeBridge.class.getSimpleName(), "Error while extracting CPU information: " + e.getMessage() );
            }
        }

        return cpuInfo;
    }

    /**
     * Returns the text after "field<TAB>: " up to the next newline, or null when the field is not
     * present in either format.
     */
    private static String getCPUInfoField( String inCpuInfo, String inField )
    {
        // The tab form is searched anywhere in the text; for example "model name\t: Example CPU\n"
        // yields "Example CPU".
        String searchKey = inField + "\t: ";
        int startIndex = inCpuInfo.indexOf( searchKey );

        if ( startIndex < 0 )
        {
            // The fallback form needs a preceding newline, so a field on the very first line is
            // found only in the tab form.
            searchKey = "\n" + inField + ": ";
            startIndex = inCpuInfo.indexOf( searchKey );

            if ( startIndex < 0 )
            {
                return null;
            }
        }

        startIndex += searchKey.length();

        // readCPUInfo ends every line with a newline, so this index is found for any matched
        // field.
        int endIndex = inCpuInfo.indexOf( "\n", startIndex );

        return inCpuInfo.substring( startIndex, endIndex );
    }

    /**
     * Affects only the calling thread; either this or the HTTP caching switch lets the HTTP
     * callback use the cache.
     */
    public static void enableInMemoryHTTPCachingForThread()
    {
        inMemoryCachingEnabled.set( Boolean.TRUE );
    }

    public static void disableInMemoryHTTPCachingForThread()
    {
        inMemoryCachingEnabled.set( Boolean.FALSE );
    }

    /**
     * Buffers taken with acquireByteBufferFromPool go back here; the HTTP callback does this
     * itself whenever a request fails after a buffer was taken.
     */
    public static void returnByteBufferToPool( ByteBuffer buffer )
    {
        ObjectPool.getByteBufferPool().release( buffer );
    }

    /**
     * Gets a buffer for the requested size from the shared pool; callers clear it before filling
     * it, because the pool's buffer state is not reset here.
     */
    public static ByteBuffer acquireByteBufferFromPool( int size )
    {
        return (ByteBuffer) ObjectPool.getByteBufferPool().acquire( size );
    }
}
