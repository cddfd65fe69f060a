package com.obmelia.drmagent.v2;

import android.content.Context;
import android.util.Pair;

import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.BuildInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.qos.QOSManager;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The main facade class to speak to the DRM Agent
 */
public interface DRMAgent {

    /**
     * Factory to create the DRMAgent
     *
     * Note that the only method you're truly ever interested in is the first one -
     * {@link #getInstance(com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest)}
     */
    public final class DRMAgentFactory {
        private static final String TAG = "DRMAgent";

        /**
         * Process-wide singleton, read and written only while holding mLock.
         */
        private static DRMAgentImpl mDRMAgent;
        /**
         * A single lock serialises creation, release, purge and lookups so no caller sees a
         * half-built or half-released agent.
         */
        private static Lock mLock = new ReentrantLock();

        private DRMAgentFactory() {
            // can't be instantiated
        }

        /**
         * Represents a request to create an instance of the DRM Agent
         */
        public static class DRMAgentInstanceCreationRequest {

            private Context mContext;
            private byte[] mRuntimeActivationData;
            private List<Pair<PKIType, InputStream>> mPKIInformation;
            private DRMLogLevel mDRMLogLevel = DRMLogLevel.NONE;
            private boolean mForceUseDeviceIdentifier = false;
            private DRMAgentConfiguration mDRMAgentConfiguration;

            /**
             * Constructor
             * @param context the Android context
             * @param runtimeActivationData the runtime activation data
             * @param pkiInformation the PKI data
             */
            public DRMAgentInstanceCreationRequest(Context context, byte[] runtimeActivationData, List<Pair<PKIType, InputStream>> pkiInformation) {
                // All three inputs are mandatory; an empty PKI list is still accepted and means no
                // PKI is installed.
                DRMUtilities.requireNonNull("context", context);
                DRMUtilities.requireNonNull("runtimeActivationData", runtimeActivationData);
                DRMUtilities.requireNonNull("pkiInformation", pkiInformation);
                mContext = context;
                mRuntimeActivationData = runtimeActivationData;
                mPKIInformation = pkiInformation;
            }

            /**
             * @return the log level
             */
            public DRMLogLevel getDRMLogLevel() {
                return mDRMLogLevel;
            }

            /**
             * Sets the log level
             *
             * @param drmLogLevel the log level
             */
            public void setDRMLogLevel(DRMLogLevel drmLogLevel) {
                DRMUtilities.requireNonNull("drmLogLevel", drmLogLevel);
                mDRMLogLevel = drmLogLevel;
            }

            /**
             * @return true if we should force use of the device identifier - defaults to false
             */
            public boolean forceUseDeviceIdentifier() {
                return mForceUseDeviceIdentifier;
            }

            /**
             * Sets the flag to force use of the device identifier
             *
             * @param flag force to have a fallback of using the device identifier
             */
            public void setForceUseDeviceIdentifier(boolean flag) {
                mForceUseDeviceIdentifier = flag;
            }

            /**
             *
             * @return the runtime activation data
             */
            public byte[] getRuntimeActivationData() {
                return mRuntimeActivationData;
            }

            /**
             *
             * @return the Android context
             */
            public Context getContext() {
                return mContext;
            }

            /**
             * @return the DRM Agent configuration object
             */
            public DRMAgentConfiguration getDRMAgentConfiguration() {
                return mDRMAgentConfiguration;
            }

            /**
             * Sets the DRM Agent cofiguration object
             *
             * @param drmAgentConfiguration the DRM configuration object to use
             */
            public void setDRMAgentConfiguration(DRMAgentConfiguration drmAgentConfiguration) {
                DRMUtilities.requireNonNull("drmAgentConfiguration", drmAgentConfiguration);
                mDRMAgentConfiguration = drmAgentConfiguration;
            }
        }

        /**
         * @return true if the DRM Agent is already initialized
         */
        public static boolean isInitialized() {
            // Takes the lock so the answer reflects a completed getInstance or releaseInstance,
            // not one in progress.
            mLock.lock();
            try {
                return mDRMAgent != null;
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Purges the database off disk, DRMAgent must NOT have been initialized when calling this method,
         * make sure you know what you're doing before you
         * call this method and call it before DRMAgentFactory#getInstance(...)
         *
         * @param context the Android context
         *
         * @throws DRMAgentException is thrown if the database could not be purged or if the DRM Agent is already initialized
         */
        public static void purgeDatabase(final Context context) throws DRMAgentException {
            DRMUtilities.requireNonNull("context", context);
            mLock.lock();
            try {
                // The store can only be reset while no agent holds it; checked under the lock so
                // getInstance can't slip in between the check and the reset.
                if (mDRMAgent != null) {
                    throw new DRMAgentException("DRMAgent is already initialized, can not fully purge database", DRMError.DRM_ALREADY_INITIALIZED);
                }

                DRMAgentNativeBridge.databaseStoreReset(context);
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Creates (or returns if a previous instance was already created) a singleton instance of a ready to consume DRMAgent instance,
         * this is the MAIN ENTRY POINT to the DRMAgent instance.
         *
         * @param request the DRMAgentInstanceCreationRequest
         *
         * @return the only instance of the DRMAgent
         *
         * @throws DRMAgentException is throw on unhandled issues
         */
        public static DRMAgent getInstance(final DRMAgentInstanceCreationRequest request) {
            DRMUtilities.requireNonNull("DRMAgentInstanceCreationRequest", request);
            // Checked again because the field is read directly below.
            DRMUtilities.requireNonNull("context", request.mContext);
            mLock.lock();
            try {
                // Only the first call's request is used; on later calls its log level, PKI data
                // and configuration are ignored.
                if (mDRMAgent == null) {
                    // The log level is set before PKI install so that install is logged at the
                    // requested level.
                    DRMUtilities.setLogLevel(request.getDRMLogLevel());

                    if (request.mPKIInformation != null && !request.mPKIInformation.isEmpty()) {
                        DRMUtilities.logDebug(TAG, "PKI information available, proceeding to load %d entries", request.mPKIInformation.size());

                        for (Pair<PKIType, InputStream> pair : request.mPKIInformation) {
                            // PKI entries are installed in list order, before the agent is built,
                            // so the agent starts against a provisioned store; an exception here
                            // leaves mDRMAgent null and a later call retries.
                            DRMAgentNativeBridge.installPKI(request.mContext, pair.first, pair.second);
                        }
                    } else {
                        DRMUtilities.logDebug(TAG, "No PKI information supplied, lets hope the DRM store is already provisioned");
                    }

                    // Assigned only after every step above succeeds, so a failed creation never
                    // leaves a partial singleton.
                    mDRMAgent = new DRMAgentImpl(request);
                }

                return mDRMAgent;
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Returns the only instance of the DRM Agent
         * <p/>
         * Note that after you have called the method {@link #getInstance(com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest)} at least once from within this same process that you can use this method to
         * access the already created instance from other threads/components within the same process.
         *
         * @return the drm agent singleton instance
         *
         * @throws DRMAgentException is thrown if #getInstance(com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest) has not been called yet from this process.
         */
        public static DRMAgent getInstance() {
            mLock.lock();
            try {
                // Throws rather than returning null so callers can't silently proceed without an
                // agent.
                if (mDRMAgent == null) {
                    throw new DRMAgentException("No DRM agent instance available - have you called " +
                            "DRMAgentFactory.getInstance(context,...) in this process yet?", DRMError.INVALID_STATE);
                }

                return mDRMAgent;
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Releases the instance
         */
        public static void releaseInstance() {
            mLock.lock();
            try {
                if (mDRMAgent != null) {
                    // Uninitialised before the field is cleared; if it throws, the field keeps the
                    // old instance.
                    mDRMAgent.uninitialize();
                    // After this, the next getInstance(request) builds a fresh agent and
                    // purgeDatabase is allowed again.
                    mDRMAgent = null;
                }
            } finally {
                mLock.unlock();
            }
        }

        /**
         * @return the DRM Version information
         */
        public static DRMAgentVersionInfo getDRMVersion() throws DRMAgentException {
            // Built from static build constants and needs no agent instance or lock.
            return new DRMAgentVersionInfo(BuildInfo.VERSION, BuildInfo.BUILD_DATE + " (" + BuildInfo.COMMIT_HASH + ")");
        }
    }

    /**
     * @return the DRM Agent configuration object
     */
    DRMAgentConfiguration getDRMAgentConfiguration();

    /**
     * Sets the DRMAgent configuration object
     * @param newValue the configuration object to use
     */
    void setDRMAgentConfiguration(DRMAgentConfiguration newValue);

    /**
     *
     * @return true if the DRM Agent has been initialized
     */
    boolean isInitialized();

    /**
     * Adds a DRM Callback Listetner
     *
     * @param drmCallbackListener the listener
     */
    void addDRMCallbackListener(DRMCallbackListener drmCallbackListener);

    /**
     * Removes a DRM Callback listener
     *
     * @param drmCallbackListener the listener
     */
    void removeDRMCallbackListener(DRMCallbackListener drmCallbackListener);

    /**
     * Acquires a DRM license
     *
     * @param acquireLicenseRequest your request
     *
     * @return the result of the acquisition
     *
     * @throws DRMAgentException is thrown for unhandled error conditions
     *
     * @see com.obmelia.drmagent.v2.DRMCallbackListener#silentEntitlementAcquisitionInitiated(com.obmelia.drmagent.v2.AcquireLicenseRequest)
     * @see com.obmelia.drmagent.v2.DRMCallbackListener#mediaDescriptorReceived(java.lang.String, java.net.URI)
     */
    boolean acquireLicense(AcquireLicenseRequest acquireLicenseRequest) throws DRMAgentException;

    /**
     * Gets a DRM content implementation for the content identified by the uri parameter
     *
     * @param uri uri for the content
     * @param drmContentFormat the content format
     *
     * @return the content
     *
     * @throws DRMAgentException is thrown for errors
     */
    DRMContent getDRMContent(final URI uri, final DRMContentFormat drmContentFormat) throws DRMAgentException;

    /**
     * Gets a DRM content implementation for the content identified by the uri parameter
     *
     * @param uri uri for the content
     * @param drmSystemId the content format
     * @param drmScheme used to explicity provide the DRMScheme in advance
     *
     * @return the content
     *
     * @throws DRMAgentException is thrown for errors
     */
    DRMContent getDRMContent(final URI uri, final DRMContentFormat drmSystemId, final DRMScheme drmScheme) throws DRMAgentException;

    /**
     * Gets the DRM content based on the byte array of content
     *
     * @param content the content
     * @param drmSystemId the content format
     * @param drmScheme the DRM scheme
     *
     * @return the content
     *
     * @throws DRMAgentException
     */
    DRMContent getDRMContent(final byte[] content, final DRMContentFormat drmSystemId, final DRMScheme drmScheme) throws DRMAgentException;

    /**
     * Cleans up the DRM store
     *
     * @param drmPurgeOption the type of cleanup
     *
     * @throws DRMAgentException
     */
    void cleanup(final DRMPurgeOption drmPurgeOption) throws DRMAgentException;

    /**
     * Sets the HDMI Broadcast Receiver
     *
     *
     */
    void addHDMIBroadcastReceiver(Context context);

    /**
     * Removes an HDMI Broadcast receiver (optional)
     *
     */
    void removeHDMIBroadcastReceiver(Context context);

    /**
     * Retrieves the join domain challenge
     *
     * @param inputStream the data input stream
     * @param serviceId the service id identifying the domain
     *
     * @return the response
     * @throws DRMAgentException on error
     */
    GenerateJoinDomainChallengeResponse retrieveJoinDomainChallenge(final InputStream inputStream, final String serviceId) throws DRMAgentException;

    /**
     * Retrieves the domains this device has joined
     *
     * @return the information / array of information
     */
    RetrieveJoinedDomainsResponse[] retrieveJoinedDomains() throws DRMAgentException;

    /**
     * Performs join domain
     *
     * @param joinDomainRequest request
     *
     * @return true if join was successful
     */
    boolean joinDomain(JoinDomainRequest joinDomainRequest) throws DRMAgentException;

    /**
     * Sets the HDMI Control that will be used for all HDMI calls
     *
     * @param hdmiControl the control
     */
    void setHDMIControl(HDMIControl hdmiControl) throws DRMAgentException;

    /**
     * Gets the download manager
     *
     * @return the download manager
     */
    DownloadManager getDownloadManager();

    /**
     * Installs a DRM Entitlement file
     *
     * @param request the install request
     *
     * @return the response
     */
    InstallEntitlementResponse installEntitlement(InstallEntitlementRequest request) throws DRMAgentException;

    /**
     * Gets the DRM secure store Map object
     *
     * @return the map
     */
    Map<String, Object> getDRMSecureStore();

    /**
     * @return the PlayReady device ID
     */
    UUID getPlayReadyDeviceID();

    /**
     * Updates the revocation data
     */
    void updateRevocationData(final DRMScheme drmScheme);

    /**
     * @return true if time is trusted
     */
    boolean isTimeTrusted();

    /**
     * Handles secure device checks on the runtime environment.
     *
     * @param context Any context
     * @return the result
     */
    SecureDeviceResult performSecureDeviceCheck(final Context context);

    /**
     * Gets the Quality of Service Manager.
     *
     * @return the manager
     */
    QOSManager getQOSManager() throws DRMAgentException;
}
