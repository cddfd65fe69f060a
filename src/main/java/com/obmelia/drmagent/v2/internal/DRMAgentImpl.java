/*
 * Implements the process-wide DRM agent. The constructor applies the configuration, starts the
 * native agent and registers itself as the native error callback, and uninitialize tears these
 * down again. Content comes from getDRMContent, which fetches the playlist, manifest or MP4
 * headers, builds a DRMContentImpl and finishes it in setUp. Static state is shared with the rest
 * of the package: the listener set used by the descriptor filters and the error path, and the
 * configuration copied into DRMUtilities and CacheManager2. License, domain and entitlement
 * operations prepare their data here and hand it to the native bridge or to a PlayReady handler.
 */
package com.obmelia.drmagent.v2.internal;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCallbackListener;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMPurgeOption;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.GenerateJoinDomainChallengeResponse;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.JoinDomainRequest;
import com.obmelia.drmagent.v2.RetrieveJoinedDomainsResponse;
import com.obmelia.drmagent.v2.SecureDeviceResult;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.analytics.AnalyticsTracker;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.download.DownloadManagerImpl;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;
import com.obmelia.drmagent.v2.qos.QOSManager;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMJoinDomainHandler;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The DRM agent: the {@link DRMAgent} facade over the native layer ({@link DRMAgentNativeBridge})
 * and the content items ({@link DRMContentImpl}). Created once per process by
 * {@link DRMAgent.DRMAgentFactory}.
 */
public final class DRMAgentImpl implements DRMAgent, DRMAgentNativeBridge.ErrorCallback {
    private static final String TAG = "DRMAgent";

    /**
     * Kept statically because the media descriptor filters are static; there is one agent per
     * process.
     */
    private static final Set<DRMCallbackListener> callbackListeners = new CopyOnWriteArraySet<DRMCallbackListener>();

    private final Context context;
    private final long nativeHandle;
    private final DownloadManagerImpl downloadManager;
    /**
     * Handed out as is by getDRMSecureStore; single calls are synchronized, but a caller iterating
     * over it must lock on the map itself.
     */
    private final Map<String, Object> secureStore = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * A plain map returned live by getAnalyticsParameters, with no locking.
     */
    private final Map<String, String> analyticsParameters = new HashMap<String, String>();
    private DRMAgentConfiguration configuration;
    private AnalyticsTracker analytics;
    private HDMIControl hdmiControl = HDMIControl.ALLOW;
    private boolean hdmiConnected;
    private BroadcastReceiver hdmiReceiver;
    /**
     * The context the HDMI receiver was registered with, kept so that uninitialize can unregister
     * it from that same context.
     */
    private Context hdmiReceiverContext;
    /**
     * Set only once the native agent is up; uninitialize returns at once while it is false, so a
     * second call does nothing.
     */
    private boolean initialized;

    public DRMAgentImpl(final DRMAgentFactory.DRMAgentInstanceCreationRequest request) {
        DRMUtilities.requireNonNull("request", request);
        // The application context, when there is one, is kept instead of the context passed in,
        // because the agent lives as long as the process.
        final Context appContext = request.getContext().getApplicationContext();
        context = appContext != null ? appContext : request.getContext();

        // Runs before the native agent starts, so the HTTP, cache and QoS settings are already in
        // place; a request without a configuration gets a default one.
        setDRMAgentConfiguration(request.getDRMAgentConfiguration() != null ? request.getDRMAgentConfiguration() : new DRMAgentConfiguration());

        // The handle returned here identifies the native agent in every later native call that
        // takes one.
        nativeHandle = DRMAgentNativeBridge.initialize(context, request.getRuntimeActivationData(), request.getDRMLogLevel(), request.forceUseDeviceIdentifier());
        // From here on, errors raised in native code arrive at onError(int, String) on this
        // instance.
        DRMAgentNativeBridge.errorCallback = this;

        downloadManager = new DownloadManagerImpl();
        initialized = true;

        if (DRMUtilities.isDetailLogging()) {
            // Records the memory info that each later opening of content prints with the version
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            DRMAgentNativeBridge.printVersionInfo(memoryInfo);
        }

        DRMUtilities.logInfo(TAG, "DRM agent initialized");
    }

    /**
     * Releases the agent: stops the downloads, the HDMI listening and the native agent. Called by
     * {@link DRMAgentFactory#releaseInstance()}.
     */
    public void uninitialize() {
        if (!initialized) {
            return;
        }
        downloadManager.shutdown();
        if (hdmiReceiver != null) {
            try {
                // Unregisters from the context the receiver was registered with, not from the
                // agent's own context.
                removeHDMIBroadcastReceiver(hdmiReceiverContext);
            } catch (IllegalArgumentException e) {
                // Already unregistered with its context (e.g. a destroyed activity)
                hdmiReceiver = null;
                hdmiReceiverContext = null;
            }
        }
        // The native agent is uninitialized through its handle before the bridge itself is
        // released.
        DRMAgentNativeBridge.uninitialize(nativeHandle);
        DRMAgentNativeBridge.release();
        // Because the set is static, clearing it also stops descriptor filtering for any later
        // agent until listeners are added again.
        callbackListeners.clear();
        initialized = false;
        DRMUtilities.logInfo(TAG, "DRM agent released");
    }

    /**
     * The handle from native initialization; the field is final, so it keeps its value after
     * uninitialize.
     */
    public long getNativeHandle() {
        return nativeHandle;
    }

    /**
     * @return the native context handle used by the HLS decryption data source
     */
    public long getSessionHandle() {
        // Asked of the native bridge on every call; nothing is cached here.
        return DRMAgentNativeBridge.nativeResolveDaandContextHandle();
    }

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }

    public boolean isAnalyticsEnabled() {
        // Enabled means only that a tracker is set; no separate flag is kept.
        return analytics != null;
    }

    public Map<String, String> getAnalyticsParameters() {
        return analyticsParameters;
    }

    // ------------------------------------------------------------------------
    // Media descriptor filtering

    /**
     * Hands a downloaded media descriptor to the callback listeners; the last replacement a
     * listener returns is used.
     */
    public static String filterDescriptorText(final String descriptor, final URL url) {
        // Each listener gets the text as the previous one left it: with listener A returning null
        // and B returning "x", B sees the original text and the result is "x".
        String result = descriptor;
        URI uri = null;
        try {
            uri = url.toURI();
        } catch (Exception e) {
            DRMUtilities.logWarning(TAG, "Media descriptor URL can not be converted: %s", url);
        }
        for (DRMCallbackListener listener : callbackListeners) {
            final String replacement = listener.mediaDescriptorReceived(result, uri);
            if (replacement != null) {
                result = replacement;
            }
        }
        return result;
    }

    /**
     * As {@link #filterDescriptorText(String, URL)}, for a descriptor held as bytes; the bytes come
     * back unchanged when no listener replaces the text.
     */
    public static byte[] filterMediaDescriptor(final byte[] descriptor, final URL url) {
        // With no listeners, nothing is decoded and the same array comes back.
        if (callbackListeners.isEmpty()) {
            return descriptor;
        }
        try {
            // The charset is taken from the descriptor's XML declaration, so the filtered text is
            // encoded back with the same charset.
            final String encoding = DRMUtilities.getXmlEncodingName(descriptor);
            final String text = new String(descriptor, encoding);
            final String filtered = filterDescriptorText(text, url);
            // Unchanged text returns the original array, so its bytes are never re-encoded; only a
            // real replacement produces a new array.
            return filtered.equals(text) ? descriptor : filtered.getBytes(encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new DRMAgentException("Unsupported media descriptor encoding: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
    }

    // ------------------------------------------------------------------------
    // DRMAgentNativeBridge.ErrorCallback

    @Override
    public void onError(final int errorCode, final String url) {
        URI uri = null;
        try {
            // URI.create throws on a malformed string; the error is still reported, with a null
            // URI.
            uri = url != null ? URI.create(url) : null;
        } catch (Exception e) {
            DRMUtilities.logWarning(TAG, "Error URL can not be converted: %s", url);
        }
        // The native integer code is mapped to a DRMError before the listeners hear of it.
        onError(NativeErrorCode.toDrmError(errorCode), uri);
    }

    @Override
    public void onError(final DRMError errorCode, final URI url) {
        for (DRMCallbackListener listener : callbackListeners) {
            // Each listener is called inside its own try, so one that throws does not keep the
            // error from the others.
            try {
                listener.errorReceived(errorCode, url);
            } catch (Exception e) {
                DRMUtilities.logError(TAG, "Error while propagating error: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public DRMAgentConfiguration getConfiguration() {
        // Returns the same configuration object as getDRMAgentConfiguration.
        return configuration;
    }

    // ------------------------------------------------------------------------
    // DRMAgent

    @Override
    public DRMAgentConfiguration getDRMAgentConfiguration() {
        return configuration;
    }

    /**
     * Applies the configuration to the HTTP layer, the offline mode, QoS gathering and the content
     * cache.
     */
    @Override
    public void setDRMAgentConfiguration(final DRMAgentConfiguration newValue) {
        // Both checks come before any assignment, so if either one throws, no setting has been
        // changed yet.
        DRMUtilities.requireNonNull("drmAgentConfiguration", newValue);
        DRMUtilities.validateDeviceProperties(newValue.getDeviceProperties());

        // A new opener is built on every call and replaces the previous one, so the timeouts, user
        // agent and helper always match the newest configuration.
        final ConnectionOpener opener = new ConnectionOpener();
        opener.connectTimeout = newValue.getHttpConnectionTimeout();
        opener.readTimeout = newValue.getHttpConnectionDataTimeout();
        // A null user agent leaves whatever default the opener already has.
        if (newValue.getUserAgent() != null) {
            opener.userAgent = newValue.getUserAgent();
        }
        opener.helper = newValue.getHttpConnectionHelper();

        // The values below are static and process-wide: the last configuration set, by any agent,
        // is the one the HTTP layer, QoS and cache use.
        configuration = newValue;
        DRMUtilities.agentConfiguration = newValue;
        DRMUtilities.connectionHelper = newValue.getHttpConnectionHelper();
        DRMUtilities.nativeCallbacks = opener;
        // The flag the HTTP layer reads as "offline mode"
        DRMUtilities.offlineMode = newValue.isOfflineMode();
        DRMUtilities.lock.setQOSEnabled(newValue.isQosEnabled());
        // With no cache path, the previous cache directory stays as it was.
        if (newValue.getContentCachePath() != null) {
            CacheManager2.cacheDir = newValue.getContentCachePath();
        }
        // Whether the media cache is kept in memory comes from the native player properties, not
        // from this configuration.
        CacheManager2.inMemory = (Boolean) NativePlayerProperties.getProperty(NativePlayerProperties.GeneralProperties.USE_IN_MEMORY_MEDIA_CACHE);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void addDRMCallbackListener(final DRMCallbackListener drmCallbackListener) {
        DRMUtilities.requireNonNull("drmCallbackListener", drmCallbackListener);
        callbackListeners.add(drmCallbackListener);
    }

    @Override
    public void removeDRMCallbackListener(final DRMCallbackListener drmCallbackListener) {
        // Removing a listener that was never added does nothing.
        callbackListeners.remove(drmCallbackListener);
    }

    /**
     * Builds the challenge and hands it, with the license server URL (the request's override or
     * the silent URL in the header), to the request's handler, or to the configuration's. With
     * neither, the listeners are told and a PlayReady handler acquires silently. Asynchronous
     * requests run on their own thread and return true at once; errors there go to the listeners.
     */
    @Override
    public boolean acquireLicense(final AcquireLicenseRequest acquireLicenseRequest) throws DRMAgentException {
        DRMUtilities.requireNonNull("acquireLicenseRequest", acquireLicenseRequest);
        final DRMContent content = acquireLicenseRequest.getDRMContent();
        DRMUtilities.requireNonNull("drmContent", content);

        // The whole acquisition is wrapped in one Runnable so the same steps can run either on the
        // caller's thread or on a new one.
        final Runnable acquisition = new Runnable() {
            @Override
            public void run() {
                final DRMScheme scheme = acquireLicenseRequest.getDRMScheme();
                DRMLicenseAcquisitionHandler handler = acquireLicenseRequest.getDRMLicenseAcquisitionHandler();
                // The handler is chosen in this order: the request's, then the configuration's,
                // then, for PlayReady only, a silent PlayReady handler.
                if (handler == null) {
                    handler = configuration.getDRMLicenseAcquisitionHandler();
                }
                if (handler == null) {
                    // Any other scheme without a handler fails with INVALID_STATE before anything
                    // is sent.
                    if (scheme != DRMScheme.PLAYREADY) {
                        throw new DRMAgentException("No license acquisition handler available for " + scheme, DRMError.INVALID_STATE);
                    }
                    // Listeners are told before the silent handler is created, so they learn of
                    // every silent acquisition.
                    for (DRMCallbackListener listener : callbackListeners) {
                        listener.silentEntitlementAcquisitionInitiated(acquireLicenseRequest);
                    }
                    handler = new PlayReadyDRMLicenseAcquisitionHandler(DRMAgentImpl.this);
                }

                String laUrl = acquireLicenseRequest.getLaUrlOverride();
                // An override in the request wins; only a null override makes the code read the
                // silent URL from the content's metadata.
                if (laUrl == null) {
                    laUrl = content.getMetaData(DRMMetaData.WEB_INITIATOR_URL_SILENT);
                }
                // An empty override is not replaced by the metadata URL: laUrl stays "" and fails
                // here like a missing URL.
                if (laUrl == null || laUrl.length() == 0) {
                    throw new DRMAgentException("No license acquisition URL for the content", DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);
                }

                // The challenge is built only after the handler and URL are known, so a failure
                // above never costs a challenge.
                final String challenge = content.retrieveChallenge(scheme, acquireLicenseRequest.getCustomData());
                try {
                    handler.acquireLicense(content, new URL(laUrl), challenge);
                } catch (java.net.MalformedURLException e) {
                    // A malformed URL becomes INVALID_PARAMETER, with the parse error kept as the
                    // cause.
                    throw new DRMAgentException("Invalid license acquisition URL: " + laUrl, DRMError.INVALID_PARAMETER, e);
                }
            }
        };

        // On the synchronous path any exception reaches the caller, and true means only that the
        // handler returned.
        if (!acquireLicenseRequest.useAsync()) {
            acquisition.run();
            return true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    acquisition.run();
                } catch (DRMAgentException e) {
                    DRMUtilities.logError(TAG, "Error during license acquisition: " + e.getMessage(), e);
                    // The exception's own DRMError is kept when it has one; otherwise, and for any
                    // other exception, GENERAL_DRM_ERROR is reported with the request's URI.
                    onError(e.getDRMError() != null ? e.getDRMError() : DRMError.GENERAL_DRM_ERROR, acquireLicenseRequest.getURI());
                } catch (Exception e) {
                    DRMUtilities.logError(TAG, "Error during license acquisition: " + e.getMessage(), e);
                    onError(DRMError.GENERAL_DRM_ERROR, acquireLicenseRequest.getURI());
                }
            }
        }, "Acme-LicenseAcquisition").start();
        // True here means only that the thread was started; the outcome reaches the listeners
        // through onError.
        return true;
    }

    @Override
    public DRMContent getDRMContent(final URI uri, final DRMContentFormat drmContentFormat) throws DRMAgentException {
        // The cast selects the overload that takes a scheme; null there means the scheme is
        // decided from the headers found.
        return getDRMContent(uri, drmContentFormat, (DRMScheme) null);
    }

    /**
     * Retrieves what the format needs to find the content's DRM headers (the HLS playlist and the
     * header at the start of its segment, the Smooth Streaming manifest's protection header, the
     * MP4 track headers) and sets the content up with them. Content with no header is CLEARTEXT
     * unless a scheme is given. Local files are opened by the native layer from the file itself.
     */
    @Override
    public DRMContent getDRMContent(final URI uri, final DRMContentFormat drmContentFormat, final DRMScheme drmScheme) throws DRMAgentException {
        DRMUtilities.requireNonNull("uri", uri);
        DRMUtilities.requireNonNull("drmContentFormat", drmContentFormat);

        final DRMContentImpl content;
        try {
            // Anything that is not HTTP is treated as a local file path, and its scheme defaults
            // to PLAYREADY instead of being decided from headers.
            if (!DRMUtilities.isHttpUri(uri)) {
                content = new DRMContentImpl(uri, drmScheme != null ? drmScheme : DRMScheme.PLAYREADY, drmContentFormat, new File(uri.getPath()));
            } else {
                // Only the source for the chosen format is filled in; the other two stay null.
                final List<DRMHeaderInfo> headers = new ArrayList<DRMHeaderInfo>();
                HlsPlaylist2 playlist = null;
                SmoothStreamingManifest2 manifest = null;
                MP4Manifest mp4Manifest = null;
                switch (drmContentFormat) {
                    case HTTP_LIVE_STREAMING:
                        playlist = new HlsPlaylist2(uri.toURL(), false);
                        playlist.parseNoListener();
                        // An explicit CLEARTEXT scheme skips fetching a segment, but a null scheme
                        // still fetches one to look for a header.
                        if (drmScheme != DRMScheme.CLEARTEXT) {
                            final MediaSegment segment = playlist.findPlayableSegment();
                            // A playlist with no playable segment yields no header, which makes
                            // the content CLEARTEXT when no scheme was given.
                            if (segment != null) {
                                headers.add(new DRMHeaderInfo(segment.fetchData()));
                            }
                        }
                        break;
                    case SMOOTH_STREAMING:
                        manifest = SmoothStreamingManifest2.load(uri.toURL());
                        // A manifest without protection adds no header.
                        if (manifest.hasProtection()) {
                            headers.add(new DRMHeaderInfo(manifest.getProtectionData()));
                        }
                        break;
                    case PIFF:
                    case CFF:
                        // PIFF and CFF share the MP4 path, and every header the manifest reports
                        // is added.
                        mp4Manifest = MP4NativeBridge.createManifest(uri, drmContentFormat, false, 0);
                        headers.addAll(mp4Manifest.getDRMHeaderInfos());
                        break;
                    // Other formats fetch nothing here, so they end up CLEARTEXT unless a scheme
                    // is given.
                    default:
                        break;
                }

                DRMScheme scheme = drmScheme;
                // Example: a Smooth Streaming manifest with protection and no scheme given yields
                // PLAYREADY; without protection it yields CLEARTEXT. A scheme that was given is
                // never overridden by what was found.
                if (scheme == null) {
                    scheme = headers.isEmpty() ? DRMScheme.CLEARTEXT : DRMScheme.PLAYREADY;
                }
                // The empty entry is added after the scheme was chosen, so it can't turn clear
                // content into PLAYREADY.
                if (headers.isEmpty()) {
                    // Clear content still carries one (unbound) header entry for the native layer
                    headers.add(new DRMHeaderInfo());
                }

                content = new DRMContentImpl(uri, scheme, drmContentFormat, headers);
                // All three setters are called on every HTTP path; the sources not fetched for
                // this format are passed as null.
                content.setCacheManager(playlist);
                content.setStreamSession(manifest);
                content.setMp4Manifest(mp4Manifest);
            }
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            DRMUtilities.logError(TAG, "Error while retrieving content: " + e.getMessage(), e);
            throw new DRMAgentException("Error while retrieving content: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }

        return setUp(content);
    }

    @Override
    public DRMContent getDRMContent(final byte[] content, final DRMContentFormat drmSystemId, final DRMScheme drmScheme) throws DRMAgentException {
        // Content given as bytes skips all fetching; format and scheme are used exactly as passed.
        return setUp(new DRMContentImpl(drmSystemId, drmScheme, content));
    }

    /**
     * Every content item, whether from a URI or from bytes, is finished here: bound to this agent
     * and given a new random session id, the QoS reporter and the player type.
     */
    private DRMContentImpl setUp(final DRMContentImpl content) {
        content.setAgent(this);
        content.setSessionID(UUID.randomUUID());
        content.setQosReporter(DRMUtilities.lock);
        content.setPlayerType(DRMUtilities.getMediaPlayerType());
        // A configured buffer size of zero or less leaves the content's own buffer size untouched.
        if (configuration.getNativePlayerBufferSize() > 0) {
            content.setBufferSize(configuration.getNativePlayerBufferSize());
        }
        return content;
    }

    @Override
    public void cleanup(final DRMPurgeOption drmPurgeOption) throws DRMAgentException {
        DRMUtilities.requireNonNull("drmPurgeOption", drmPurgeOption);
        // Only EXPIRED_RIGHTS does anything; the other purge options return without effect.
        switch (drmPurgeOption) {
            case EXPIRED_RIGHTS:
                DRMAgentNativeBridge.databaseStoreCleanup();
                break;
        }
    }

    /**
     * Listens for HDMI connection changes and tells the native layer whether playback may go on,
     * following the HDMI control in force.
     */
    @Override
    public synchronized void addHDMIBroadcastReceiver(final Context context) {
        // A second call while a receiver is registered does nothing, even with another context;
        // the first context remains the one used on release.
        if (hdmiReceiver != null) {
            return;
        }
        hdmiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context ctx, final Intent intent) {
                // A broadcast without the state extra counts as disconnected.
                hdmiConnected = intent.getBooleanExtra("state", false);
                DRMUtilities.logDebug(TAG, "HDMI %s", hdmiConnected ? "connected" : "disconnected");
                applyHDMIState();
            }
        };
        context.registerReceiver(hdmiReceiver, new IntentFilter("android.intent.action.HDMI_PLUGGED"));
        // The context is remembered only after registration succeeded.
        hdmiReceiverContext = context;
    }

    @Override
    public synchronized void removeHDMIBroadcastReceiver(final Context context) {
        if (hdmiReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver not registered on
            // this context, which leaves both fields set; uninitialize catches that case.
            context.unregisterReceiver(hdmiReceiver);
            hdmiReceiver = null;
            hdmiReceiverContext = null;
        }
    }

    @Override
    public synchronized void setHDMIControl(final HDMIControl hdmiControl) throws DRMAgentException {
        DRMUtilities.requireNonNull("hdmiControl", hdmiControl);
        // Applied at once with the last known HDMI state, which is disconnected until the first
        // broadcast arrives.
        this.hdmiControl = hdmiControl;
        applyHDMIState();
    }

    private void applyHDMIState() {
        // Playback is allowed when the control is ALLOW or no HDMI is connected; for example, a
        // control other than ALLOW with HDMI plugged in sends false.
        DRMAgentNativeBridge.setHDMIState(hdmiControl == HDMIControl.ALLOW || !hdmiConnected);
    }

    @Override
    public GenerateJoinDomainChallengeResponse retrieveJoinDomainChallenge(final InputStream inputStream, final String serviceId) throws DRMAgentException {
        DRMUtilities.requireNonNull("inputStream", inputStream);
        // The stream is read fully first because the native call needs the data's length; the
        // native call then gets a fresh stream over those bytes.
        final byte[] data = DRMAgentNativeBridge.readBytes(inputStream);
        // The friendly name comes from the configuration and the service id from the caller.
        return DRMAgentNativeBridge.generateJoinDomainChallenge(nativeHandle, new ByteArrayInputStream(data), data.length, configuration.getJoinDomainFriendlyName(), serviceId);
    }

    @Override
    public RetrieveJoinedDomainsResponse[] retrieveJoinedDomains() throws DRMAgentException {
        return DRMAgentNativeBridge.domainsGetInfo(nativeHandle);
    }

    /**
     * Builds the join domain challenge from the request's data and posts it to the domain
     * controller; true once the server's response is installed.
     */
    @Override
    public boolean joinDomain(final JoinDomainRequest joinDomainRequest) throws DRMAgentException {
        DRMUtilities.requireNonNull("joinDomainRequest", joinDomainRequest);
        // The request's custom data is passed as the service id of the challenge.
        final GenerateJoinDomainChallengeResponse challenge = retrieveJoinDomainChallenge(new ByteArrayInputStream(joinDomainRequest.getData()), joinDomainRequest.getCustomData());
        // Without a challenge or a controller URL there is nowhere to post, so the call fails with
        // ENTITLEMENT_PREPARATION_ERROR.
        if (challenge == null || challenge.getDomainControllerURL() == null) {
            throw new DRMAgentException("No join domain challenge could be generated", DRMError.ENTITLEMENT_PREPARATION_ERROR);
        }

        // A one-element array lets the anonymous handler record success; it stays false unless the
        // handler reports the response installed.
        final boolean[] joined = { false };
        try {
            new PlayReadyDRMJoinDomainHandler(this) {
                @Override
                protected void joinDomainInstalled() {
                    joined[0] = true;
                }
            }.joinDomain(new URL(challenge.getDomainControllerURL()), challenge.getChallenge());
        } catch (java.net.MalformedURLException e) {
            throw new DRMAgentException("Invalid domain controller URL: " + challenge.getDomainControllerURL(), DRMError.INVALID_PARAMETER, e);
        }
        // False means the handler returned without installing a response.
        return joined[0];
    }

    @Override
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    @Override
    public InstallEntitlementResponse installEntitlement(final InstallEntitlementRequest request) throws DRMAgentException {
        DRMUtilities.requireNonNull("request", request);
        // Read fully before the handler is set, so a failing read leaves the bridge's handler
        // unchanged.
        final byte[] data = DRMAgentNativeBridge.readBytes(request.getInputStream());
        // The handler is set statically on the bridge, and only for the duration of this install.
        DRMAgentNativeBridge.setLicenseAcquisitionHandler(request.getDrmLicenseAcquisitionHandler());
        try {
            return DRMAgentNativeBridge.installLicense(nativeHandle, new ByteArrayInputStream(data), data.length,
                    request.getDRMEntitlementType(), configuration.getJoinDomainFriendlyName(), request.getCustomData());
        } finally {
            // Cleared even when installing throws, so no later install sees this request's
            // handler.
            DRMAgentNativeBridge.unsetLicenseAcquisitionHandler();
        }
    }

    @Override
    public Map<String, Object> getDRMSecureStore() {
        return secureStore;
    }

    @Override
    public UUID getPlayReadyDeviceID() {
        return DRMAgentNativeBridge.getPlayReadyDeviceID();
    }

    /**
     * Fetches the revocation data and installs it.
     */
    @Override
    public void updateRevocationData(final DRMScheme drmScheme) {
        // Any scheme but PLAYREADY, null included, fails with NOT_SUPPORTED before anything is
        // fetched.
        if (drmScheme != DRMScheme.PLAYREADY) {
            throw new DRMAgentException("Revocation data is only supported for PlayReady", DRMError.NOT_SUPPORTED);
        }
        // The fetched data goes through installEntitlement as PR_REVOCATION_DATA, so it follows
        // the same read, handler and native install steps.
        installEntitlement(new InstallEntitlementRequest(InstallEntitlementRequest.InstallEntitlementRequestType.PR_REVOCATION_DATA,
                RevocationDataRetriever.fetchRevocationData()));
    }

    @Override
    public boolean isTimeTrusted() {
        // Uses the agent's stored context, whereas the secure device check takes its context from
        // the caller.
        return DRMAgentNativeBridge.isTimeTrusted(context);
    }

    @Override
    public SecureDeviceResult performSecureDeviceCheck(final Context context) {
        DRMUtilities.requireNonNull("context", context);
        return DRMAgentNativeBridge.performSecureDeviceCheck(nativeHandle, context);
    }

    @Override
    public QOSManager getQOSManager() throws DRMAgentException {
        // The same object that setUp gives each content item as its QoS reporter.
        return DRMUtilities.lock;
    }
}
