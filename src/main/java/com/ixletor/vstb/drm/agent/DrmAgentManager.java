/*
 * Wraps a single process-wide DRM agent and routes content lookup, license acquisition,
 * entitlement install and content release through it. The key and certificate streams must be set
 * before the first call that creates the agent. ensureAgent reuses an already initialized factory
 * instance or builds one, and the operations that need the agent call it first and return early
 * when it fails. Fetch, license and release work is queued on a RequestWorker that the constructor
 * creates and starts. The last opened content is kept in a package-visible field that
 * ContentOpenCallback writes, and every public method except isSecureDevice is synchronized.
 */
package com.ixletor.vstb.drm.agent;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCallbackListener;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.PKIType;
import com.obmelia.drmagent.v2.SecureDeviceResult;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;
import com.ixletor.vstb.core.LibraryConfig;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.DrmValidationEvent;
import com.ixletor.vstb.hidden.eventlogging.events.model.ContentParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.DrmDataParam;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.impl.location.RequestWorker;

import java.io.InputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

public class DrmAgentManager implements LicenseManager {

    /**
     * Package-visible so ContentOpenCallback logs under the same tag.
     */
    static final String logTag = DrmAgentManager.class.getSimpleName();

    /**
     * Passed to the agent only when it is built; once an agent exists, changing these has no
     * effect until releaseAgent and a new creation.
     */
    private InputStream wmdrmPrivateKeyStream = null;
    private InputStream wmdrmTemplateCertStream = null;
    private InputStream playReadyPrivateKeyStream = null;
    private InputStream playReadyCertificateStream = null;

    /**
     * Cached agent reference; null until ensureAgent succeeds and again after releaseAgent.
     */
    private DRMAgent drmAgent = null;

    private static DrmAgentManager instance = null;

    /**
     * Written by ContentOpenCallback on success and cleared by closeContent after it queues the
     * release.
     */
    DRMContent content = null;

    public static boolean bypassChecks = false;

    /**
     * Runs the license, fetch and release tasks queued by this class.
     */
    private RequestWorker taskQueue;

    /**
     * Reachable only through getInstance, so one worker is created and started for the single
     * manager.
     */
    private DrmAgentManager() {
        taskQueue = new RequestWorker(strings[4]);
        taskQueue.start();
    }

    /**
     * Synchronized on the class so two concurrent first calls cannot build two managers and two
     * workers.
     */
    public static final synchronized DrmAgentManager getInstance() {
        if (instance == null) {
            instance = new DrmAgentManager();
        }
        return instance;
    }

    public synchronized void setWmdrmPrivateKeyStream(InputStream stream) {
        this.wmdrmPrivateKeyStream = stream;
    }

    public synchronized void setWmdrmTemplateCertStream(InputStream stream) {
        this.wmdrmTemplateCertStream = stream;
    }

    public synchronized void setPlayReadyPrivateKeyStream(InputStream stream) {
        this.playReadyPrivateKeyStream = stream;
    }

    public synchronized void setPlayReadyCertificateStream(InputStream stream) {
        this.playReadyCertificateStream = stream;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first: "1Aff" gives 1<<4 + 10 = 26
     * and 15<<4 + 15 = 255, cast to byte -1. An odd length throws StringIndexOutOfBoundsException
     * on the last pair, and a non-hex character makes Character.digit return -1, giving a wrong
     * byte with no error.
     */
    private static byte[] hexToBytes(String s) {
        boolean bypass = bypassChecks;
        int len = s.length();
        byte data[] = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
            if (bypass) {
                break;
            }
        }
        return data;
    }

    /**
     * Returns true when an agent can be used. If the factory is already initialized its instance
     * is cached and reused; otherwise createAgent builds one, using the library service as the
     * Context and an app id from the string table. Any exception during creation is logged and
     * turned into false, and a null agent from createAgent also yields false.
     */
    private boolean ensureAgent() {
        if (DRMAgent.DRMAgentFactory.isInitialized()) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[10]); 
            drmAgent = DRMAgent.DRMAgentFactory.getInstance();
            return true;
        }

        try {
            if ((drmAgent == null) && (!DRMAgent.DRMAgentFactory.isInitialized())) {
                LibraryService libraryService = LibraryService.getInstance(); 
                // Agent logging is detailed only when the library log level equals HIGH; any other
                // level turns it off.
                DRMLogLevel drmLoggingLevel = LibraryConfig.LOG_LEVEL.equals(LibraryLogger.SecurityLevel.HIGH) ? DRMLogLevel.DETAIL : DRMLogLevel.NONE;

                drmAgent = createAgent(libraryService, strings[17], drmLoggingLevel); 
            }
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[16], e); 
            return false;
        }
        return drmAgent != null;
    }

    /**
     * Builds a creation request from the decoded app id and the collected key and certificate
     * pairs and asks the factory for the agent. On a database key mismatch the database is purged
     * and creation is retried once; any other DRMAgentException, or a failed retry, leaves the
     * result null. Other exceptions from the first attempt propagate to ensureAgent.
     */
    private DRMAgent createAgent(Context context, String hexAppId, DRMLogLevel drmLoggingLevel) {

        DRMAgent agent = null;

        if (DRMAgent.DRMAgentFactory.isInitialized()) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[10]); 
            agent = DRMAgent.DRMAgentFactory.getInstance();
        }
        else {

            // Decoded before the try, so a malformed app id throws straight out to ensureAgent's
            // catch and ends as false.
            byte[] appId = hexToBytes(hexAppId);

            List<Pair<PKIType, InputStream>> certsList = new LinkedList<Pair<PKIType, InputStream>>();

            // The four streams are only sent together, each paired with its PKIType; if one is
            // missing this is logged.
            boolean certsComplete = (wmdrmPrivateKeyStream != null) && (wmdrmTemplateCertStream != null) && (playReadyPrivateKeyStream != null) && (playReadyCertificateStream != null);
            if (!certsComplete) {
                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[12]); 
            }

            if (certsComplete || bypassChecks) {
                certsList.add(new Pair<PKIType, InputStream>(PKIType.WMDRMPD_PRIVATE_KEY, wmdrmPrivateKeyStream));
                certsList.add(new Pair<PKIType, InputStream>(PKIType.WMDRMPD_TEMPLATE_CERTIFICATE, wmdrmTemplateCertStream));
                certsList.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_PRIVATE_KEY, playReadyPrivateKeyStream));
                certsList.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_CERTIFICATE, playReadyCertificateStream));
            }

            try {
                DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest req = new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(context, appId, certsList);
                req.setDRMLogLevel(drmLoggingLevel);

                agent = DRMAgent.DRMAgentFactory.getInstance(req);

                onAgentCreated(agent);
            } catch (DRMAgentException e) {
                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[11] + e); 

                // Only this error triggers the purge and retry; every other creation error just
                // leaves agent null.
                if (e.getDRMError() == DRMError.DRM_DATABASE_KEY_MISMATCH) {
                    LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[9]); 

                    // The stored database does not match the key, so wipe it and try once more
                    DRMAgent.DRMAgentFactory.purgeDatabase(context);
                    try {
                        DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest req = new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(context, appId, certsList);
                        req.setDRMLogLevel(drmLoggingLevel);
                        agent = DRMAgent.DRMAgentFactory.getInstance(req);
                    } catch (Exception e2) {
                        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[13] + e2); 
                    }
                }
            }

        }

        return agent;
    }

    // Hook run after a new agent instance has been created; currently does nothing.
    private void onAgentCreated(DRMAgent drmAgent) {
    }

    /**
     * The next ensureAgent then builds a fresh agent from whatever streams are set at that moment.
     */
    public synchronized void releaseAgent() {
        DRMAgent.DRMAgentFactory.releaseInstance();
        this.drmAgent = null;
    }


    /**
     * Returns the factory's API version once an agent is cached, otherwise a fallback entry from
     * the string table; an error while reading the version is logged at LOW level and the fallback
     * is returned.
     */
    public synchronized String getDrmVersion() {
        String version = strings[15];
        try {
            if (drmAgent != null) {
                version = DRMAgent.DRMAgentFactory.getDRMVersion().getAPIVersion();
            }
        } catch (Exception e) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,  strings[14], e); 
        }

        return version;

    }


    /**
     * With overrideApplication true, one device property pair from the string table is put into
     * the agent configuration, which is then written back with setDRMAgentConfiguration; with
     * false it only makes sure an agent exists.
     */
    public synchronized void configureDeviceProperty(boolean overrideApplication) {
        if (!ensureAgent()) {
            return;
        }

        if (overrideApplication) {
            DRMAgentConfiguration drmAgentConfiguration = drmAgent.getDRMAgentConfiguration();

            drmAgentConfiguration.getDeviceProperties().put(strings[8], strings[7]); 

            drmAgent.setDRMAgentConfiguration(drmAgentConfiguration);
        }
    }


    /**
     * Sends a DRM validation event that describes the asset, then queues a LicenseTask carrying
     * the listener and callbackData. The event is sent even when no agent can be created; in that
     * case no task is queued, so the listener is not called from here.
     */
    public synchronized void validateAndAcquire(MediaAsset mediaAsset, String urlString, LicenseResultListener listener, Object callbackData) {

        ContentParam content = new ContentParam();

        // A NumberFormatException from setContentID is logged and the event is still built and
        // sent.
        try{
            content.setContentID(mediaAsset.getContentId());
        }catch(NumberFormatException e){
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,  strings[2], e); 
        }
        content.setContentType(mediaAsset.getSequence());
        content.setEncoding("" + mediaAsset.getBitrate());

        // With bypassChecks false, asset type 1 is reported as download and type 5 and every other
        // type as streaming.
        switch (mediaAsset.getType()) {
        case 1:
            content.setDeliveryMethod(ContentParam.ContentDeliveryMethod.download);
            if(!bypassChecks){
                break;
            }
            BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
            content.setDeliveryMethod(ContentParam.ContentDeliveryMethod.streaming);
            content.setDeliveryMethod(ContentParam.ContentDeliveryMethod.streaming);
            break;
        case 5:
            content.setDeliveryMethod(ContentParam.ContentDeliveryMethod.streaming);
            if(bypassChecks){
                content.setDeliveryMethod(ContentParam.ContentDeliveryMethod.streaming);
            }
            break;
        default:
            content.setDeliveryMethod(ContentParam.ContentDeliveryMethod.streaming);
        }

        // The delivery protocol is HLS for every asset type.
        content.setDeliveryProtocol(ContentParam.ContentDeliveryProtocol.hls);

        DrmDataParam drmData = new DrmDataParam();
        // A null codec becomes an empty version string.
        drmData.setDrmVersion(mediaAsset.getCodec() == null ? "" : mediaAsset.getCodec()); 

        // With bypassChecks false: a failed asset is named qpDrm and the labelled break skips the
        // other checks; otherwise a completed asset is named playReady and keeps the codec as
        // version, and anything else is named none with an empty version.
        drmName: {
            if (mediaAsset.isFailed()) {
                drmData.setDrmName(DrmDataParam.DrmNameParam.qpDrm);
                if(!bypassChecks){
                    break drmName;
                }
            }
            if (mediaAsset.isCompleted()) {
                drmData.setDrmName(DrmDataParam.DrmNameParam.playReady);
                if(bypassChecks){
                    drmData.setDrmName(DrmDataParam.DrmNameParam.none);
                    drmData.setDrmVersion("");
                }
            }
            else {
                drmData.setDrmName(DrmDataParam.DrmNameParam.none);
                drmData.setDrmVersion(""); 
            }
        }

        DrmValidationEvent event = new DrmValidationEvent();
        event.setContent(content);
        event.setDrmData(drmData);

        EventLoggerManager.getInstance().logEventAsync(event);

        // Checked after the event is sent, so the validation is recorded even when no agent is
        // available.
        if (!ensureAgent()) {
            return;
        }

        LibraryLogger
        .log(logTag, LibraryLogger.SecurityLevel.LOW, strings[3] + mediaAsset.getContentId() + ""); 

        // Queued rather than run here, so this synchronized method does not do the license work
        // itself.
        LicenseTask task = new LicenseTask(this, mediaAsset, urlString, listener, callbackData);

        taskQueue.enqueue(task);
    }


    /**
     * Installs the given text as a license-response entitlement, encoded with the platform default
     * charset by getBytes(); a null errorResponse throws NullPointerException.
     */
    @Override
    public synchronized void notifyError(String errorResponse) {
        if (!ensureAgent()) return;

        InstallEntitlementRequest req;
        req = new InstallEntitlementRequest(InstallEntitlementRequest.InstallEntitlementRequestType.PR_LICENSE_RESPONSE, errorResponse.getBytes());
        drmAgent.installEntitlement(req);
    }

    /**
     * Returns null when no agent is available; an invalid URL throws URISyntaxException from new
     * URI, and agent errors pass on to the caller through the throws clause.
     */
    @Override
    public synchronized DRMContent acquireContent(String urlString, DRMContentFormat contentFormat) throws Exception {
        if (!ensureAgent()) return null;

        DRMContent content = null;

        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[6] + urlString + strings[5] + contentFormat.name() + ""); 
        content = drmAgent.getDRMContent(new URI(urlString), contentFormat);
        return content;
    }

    /**
     * Requests a license for the given content under the PLAYREADY scheme and returns the agent's
     * answer; it returns false when no agent is available.
     */
    @Override
    public synchronized boolean acquireLicense(DRMContent content, PlayReadyDRMLicenseAcquisitionHandler licenseAcquisitionHandler) {
        if (!ensureAgent()) {
            return false;
        }

        AcquireLicenseRequest request = new AcquireLicenseRequest(content, licenseAcquisitionHandler);
        request.setDRMScheme(DRMScheme.PLAYREADY);
        return this.drmAgent.acquireLicense(request);
    }

    /**
     * Queues a fetch of the asset's playback URL whose ContentOpenCallback stores and opens the
     * content and then signals the handler; when no agent is available nothing is queued and the
     * handler gets no message.
     */
    public synchronized void requestDrmContent(MediaAsset mediaAsset, Handler handler) {
        if (!ensureAgent()) {
            return;
        }

        String urlString = mediaAsset.getPlaybackUrl();
        ContentFetchTask taskFetch = new ContentFetchTask(mediaAsset, new ContentOpenCallback(this, urlString, handler));

        taskQueue.enqueue(taskFetch);
    }

    /**
     * The field is cleared right after the release task is queued, so a second call queues
     * nothing; when no agent is available the content is kept.
     */
    public synchronized void closeContent() {
        if (!ensureAgent()) {
            return;
        }

        if (content != null) {
            ContentReleaseTask task = new ContentReleaseTask(content);
            taskQueue.enqueue(task);
            content = null;
        }

    }
    
    
    /**
     * Same as requestDrmContent, except the callback is a LicenseCallbackAdapter that is also
     * given the Context.
     */
    public synchronized void requestDrmContentWithContext(Context context, MediaAsset mediaAsset, Handler handler) {

        if (!ensureAgent()) {
            return;
        }

        String urlString = mediaAsset.getPlaybackUrl();
        ContentFetchTask taskFetch = new ContentFetchTask(mediaAsset, new LicenseCallbackAdapter(this, urlString, handler, context));

        taskQueue.enqueue(taskFetch);
    }
    
    /**
     * Creates the agent if needed before registering the listener.
     */
    public synchronized void addCallbackListener(DRMCallbackListener listener){
    	if(!ensureAgent()){
    		return;
    	}
    	drmAgent.addDRMCallbackListener(listener);
    }
    
    /**
     * Acts only on an already cached agent and never creates one, so removing before any agent
     * exists does nothing.
     */
    public synchronized void removeCallbackListener(DRMCallbackListener listener){
    	if(drmAgent != null){
    		drmAgent.removeDRMCallbackListener(listener);
    	}
    	
    }


    /**
     * Returns false when no agent is available, when context is null or when the device check
     * throws; otherwise the result's own isSecureDevice decides.
     */
    public boolean isSecureDevice(Context context) {
        if (!ensureAgent())
            return false;

        SecureDeviceResult result = null;
        if (context == null) {
            result = new SecureDeviceResult();

            result.mPropertyCheckFailed = true;

            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[0]); 
            return false;
        } else {
            try {
                result = drmAgent.performSecureDeviceCheck(context);
            } catch (Exception e) {
                result = new SecureDeviceResult();

                result.mPropertyCheckFailed = true;

                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[1] + e); 
                return false;
            }
        }

        boolean isSecureDevice = result.isSecureDevice();

        return isSecureDevice;
    }
    
    /**
     * Read only by fixed index in this class; the static block fills all 18 entries, indexes 0 to
     * 17.
     */
    private static final String[] strings;
    // Decodes the string table: each character is XORed with a repeating five-value key.
    static {
        // Each entry is decoded on its own, and its key sequence starts again at position 0.
        String[] str = new String[18];

        for (int index = 0; index < str.length; index++) {
            char[] chars = "".toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int decryptKey;
                switch (position % 5) {
                    case 0:
                        decryptKey = 66;
                        break;
                    case 1:
                        decryptKey = 56;
                        break;
                    case 2:
                        decryptKey = 109;
                        break;
                    case 3:
                        decryptKey = 69;
                        break;
                    default:
                        decryptKey = 82;
                        break;
                }
                chars[position] = (char) (decryptKey ^ chars[position]);
            }
            str[index] = new String(chars).intern();
        }
        
        strings = str;
    }
}
