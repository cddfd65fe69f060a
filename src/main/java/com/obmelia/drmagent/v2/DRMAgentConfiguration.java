package com.obmelia.drmagent.v2;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration object applied to DRM Agent
 */
public class DRMAgentConfiguration {

    /** Default HTTP connection timeout */
    public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 15;

    /** Default HTTP connection data timeout */
    public static final int DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT = 15;

    /**
     * -1 means use the default native buffer size.
     */
    private int _nativePlayerBufferSize = -1;
    private HTTPConnectionHelper _httpConnectionHelper;
    private String _userAgent;
    /**
     * Both timeouts are in seconds and are not range-checked; zero or negative values pass through
     * as given.
     */
    private int _httpConnectionTimeout = DEFAULT_HTTP_CONNECTION_TIMEOUT; // in seconds
    private int _httpConnectionDataTimeout = DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT; // in seconds
    /**
     * When true the agent does not check SSL certificates; defaults to false.
     */
    private boolean _httpsTrustAllSSLCertificates = false;
    /**
     * Repeats of the same error within this many seconds are ignored for errorReceived.
     */
    private int _numSecondsToIgnoreSameError = 3;
    /**
     * Has no accessor here but still takes part in equals, hashCode and toString.
     */
    private boolean _ignoreMimetypeValidationErrors = true;
    private String _contentCachePath;
    private boolean _useHeadlessHLS = false;
    private String _joinDomainFriendlyName;
    private Map<String, Object> _deviceProperties;
    private DRMLicenseAcquisitionHandler _drmLicenseAcquisitionHandler;
    private boolean _qosEnabled = false;
    private boolean _offlineMode = false;

    /**
     * @return true if the QOS Manger is enabled (defaults to false)
     */
    public boolean isQosEnabled() {
        return _qosEnabled;
    }

    /**
     * Enables/disables the QOS manager - default is false
     * @param qosEnabled true to enable, false to disable
     */
    public void setQosEnabled(final boolean qosEnabled) {
        _qosEnabled = qosEnabled;
    }

    /**
     * @return returns the HTTP connection data timeout
     */
    public int getHttpConnectionDataTimeout() {
        return _httpConnectionDataTimeout;
    }

    /**
     * * Sets the HTTP connection data timeout
     * @param httpConnectionDataTimeout the timeout in seconds
     */
    public void setHttpConnectionDataTimeout(final int httpConnectionDataTimeout) {
        _httpConnectionDataTimeout = httpConnectionDataTimeout;
    }

    /**
     * @return true if SSL certificates are trusted by default, this means that the DRM agent doesn't check SSL certificates - defaults to false
     */
    public boolean isHttpsTrustAllSSLCertificates() {
        return _httpsTrustAllSSLCertificates;
    }

    /**
     * Sets whether we should trust/not check SSL certificates
     * @param httpsTrustAllSSLCertificates true to trust, false to check as normal
     */
    public void setHttpsTrustAllSSLCertificates(final boolean httpsTrustAllSSLCertificates) {
        _httpsTrustAllSSLCertificates = httpsTrustAllSSLCertificates;
    }

    /**
     * @return the HTTP connection timeout in seconds
     */
    public int getHttpConnectionTimeout() {
        return _httpConnectionTimeout;
    }

    /**
     * Sets the HTTP connection timeout
     *
     * @param httpConnectionTimeout the timeout in seconds
     */
    public void setHttpConnectionTimeout(final int httpConnectionTimeout) {
        _httpConnectionTimeout = httpConnectionTimeout;
    }

    /**
     *
     * @return the user agent
     */
    public String getUserAgent() {
        return _userAgent;
    }

    /**
     * Sets the user agent that will be used for any params where a user agent needs to be specified
     *
     * @param userAgent the user agent
     */
    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }

    /**
     * @return the HTTP helper that allows you to change the behaviour of native network calls
     *
     * @see com.obmelia.drmagent.v2.HTTPConnectionHelper for a list of HTTP methods that you can override
     *
     */
    public HTTPConnectionHelper getHttpConnectionHelper() {
        return _httpConnectionHelper;
    }

    /**
     * Sets the HTTP helper that allows you to change the behaviour of native network calls
     *
     * @param httpConnectionHelper the instance
     *
     * @see com.obmelia.drmagent.v2.HTTPConnectionHelper for a list of HTTP methods that you can override
     */
    public void setHttpConnectionHelper(HTTPConnectionHelper httpConnectionHelper) {
        _httpConnectionHelper = httpConnectionHelper;
    }

    /**
     *
     * @return the size of the native player buffer
     */
    public int getNativePlayerBufferSize() {
        return _nativePlayerBufferSize;
    }

    /**
     * Sets the size of the native player buffer, leave as -1 for the default buffer size
     * @param nativePlayerBufferSize the buffer size
     */
    public void setNativePlayerBufferSize(int nativePlayerBufferSize) {
        _nativePlayerBufferSize = nativePlayerBufferSize;
    }


    /**
     *
     * @return the drm license acquisition handler
     */
    public DRMLicenseAcquisitionHandler getDRMLicenseAcquisitionHandler() {
        return _drmLicenseAcquisitionHandler;
    }

    /**
     * Sets the DRM License Acquisition Handler if you want to hook into each of the different steps to acquire a license
     *
     * @param drmLicenseAcquisitionHandler the handler
     */
    public void setDRMLicenseAcquisitionHandler(final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
        _drmLicenseAcquisitionHandler = drmLicenseAcquisitionHandler;
    }

    /**
     *
     *
     * @return the absolute path to where decrypted content is cached before fed to the native player for playback
     */
    public String getContentCachePath() {
        return _contentCachePath;
    }

    /**
     * Sets the cache area for decrypted content before being fed to the native player
     *
     * @param contentCachePath the absolute path in the filesystem
     */
    public void setContentCachePath(String contentCachePath) {
        _contentCachePath = contentCachePath;
    }

    /**
     * Gets the number of seconds to ignore the same error for DRMCallbackListener#errorReceived(DRMError, URI)
     *
     * @return number of seconds to ignore after error send, default is 3
     */
    public int getNumSecondsToIgnoreSameError() {
        return _numSecondsToIgnoreSameError;
    }

    /**
     * Sets the number of seconds to ignore the same error for DRMCallbackListener#errorReceived(DRMError, URI)
     *
     * @param numSecondsToIgnoreSameError number of seconds to ignore after error send, default is 3
     */
    public void setNumSecondsToIgnoreSameError(int numSecondsToIgnoreSameError) {
        _numSecondsToIgnoreSameError = numSecondsToIgnoreSameError;
    }

    /**
     * Tells the DRM Agent if it should use headless HLS method which is HLS without using the NPA.
     *
     * @return true if it should use headless HLS, false if it should not - default is false
     */
    public boolean useHeadlessHLS() {
        return _useHeadlessHLS;
    }

    /**
     * Sets whether the DRM Agent should use headless HLS, which is HLS without using the NPA. Defaults to false.
     *
     * @param headlessHLS true to use headless HLS, false otherwise
     */
    public void setUseHeadlessHLS(boolean headlessHLS) {
        _useHeadlessHLS = headlessHLS;
    }

    /**
     * Gets the join domain friendly name that will be used in the join domain request
     *
     * @return the domain friendly name
     */
    public String getJoinDomainFriendlyName() {
        return _joinDomainFriendlyName;
    }

    /**
     * Sets the friendly domain that will be used for join domain requests
     *
     * @param joinDomainFriendlyName the friendly name
     */
    public void setJoinDomainFriendlyName(String joinDomainFriendlyName) {
        _joinDomainFriendlyName = joinDomainFriendlyName;
    }

    /**
     * Gets the device properties set in this object
     *
     * @return the properties
     *
     * @see com.obmelia.drmagent.v2.InstallEntitlementRequest for a detailed list of all available properties
     */
    public Map<String, Object> getDeviceProperties() {
        // Created lazily, so the getter never returns null and callers may add to the returned map
        // directly.
        if (_deviceProperties == null) {
            _deviceProperties = new HashMap<String, Object>();
        }
        return _deviceProperties;
    }

    /**
     * Sets the device properties that will be sent to the DRM system being used
     * @param deviceProperties the device properties
     *
     * @see com.obmelia.drmagent.v2.InstallEntitlementRequest for a detailed list of all available properties
     */
    public void setDeviceProperties(Map<String, Object> deviceProperties) {
        // Stores a copy of the given map
        _deviceProperties = new HashMap<String, Object>(deviceProperties);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof DRMAgentConfiguration)) return false;

        final DRMAgentConfiguration that = (DRMAgentConfiguration) o;

        // Every field is compared, including ones with no accessor, to match hashCode.
        if (_httpConnectionDataTimeout != that._httpConnectionDataTimeout) return false;
        if (_httpConnectionTimeout != that._httpConnectionTimeout) return false;
        if (_httpsTrustAllSSLCertificates != that._httpsTrustAllSSLCertificates) return false;
        if (_ignoreMimetypeValidationErrors != that._ignoreMimetypeValidationErrors) return false;
        if (_nativePlayerBufferSize != that._nativePlayerBufferSize) return false;
        if (_numSecondsToIgnoreSameError != that._numSecondsToIgnoreSameError) return false;
        if (_offlineMode != that._offlineMode) return false;
        if (_qosEnabled != that._qosEnabled) return false;
        if (_useHeadlessHLS != that._useHeadlessHLS) return false;
        if (_contentCachePath != null ? !_contentCachePath.equals(that._contentCachePath) : that._contentCachePath != null) return false;
        if (_deviceProperties != null ? !_deviceProperties.equals(that._deviceProperties) : that._deviceProperties != null) return false;
        if (_drmLicenseAcquisitionHandler != null ? !_drmLicenseAcquisitionHandler.equals(that._drmLicenseAcquisitionHandler) : that._drmLicenseAcquisitionHandler != null) return false;
        if (_httpConnectionHelper != null ? !_httpConnectionHelper.equals(that._httpConnectionHelper) : that._httpConnectionHelper != null) return false;
        if (_joinDomainFriendlyName != null ? !_joinDomainFriendlyName.equals(that._joinDomainFriendlyName) : that._joinDomainFriendlyName != null) return false;
        if (_userAgent != null ? !_userAgent.equals(that._userAgent) : that._userAgent != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with the buffer size, then folds each field with the usual 31 multiplier; nulls
        // and false add 0.
        int result = _nativePlayerBufferSize;
        result = 31 * result + (_httpConnectionHelper != null ? _httpConnectionHelper.hashCode() : 0);
        result = 31 * result + (_userAgent != null ? _userAgent.hashCode() : 0);
        result = 31 * result + _httpConnectionTimeout;
        result = 31 * result + _httpConnectionDataTimeout;
        result = 31 * result + (_httpsTrustAllSSLCertificates ? 1 : 0);
        result = 31 * result + _numSecondsToIgnoreSameError;
        result = 31 * result + (_ignoreMimetypeValidationErrors ? 1 : 0);
        result = 31 * result + (_contentCachePath != null ? _contentCachePath.hashCode() : 0);
        result = 31 * result + (_useHeadlessHLS ? 1 : 0);
        result = 31 * result + (_joinDomainFriendlyName != null ? _joinDomainFriendlyName.hashCode() : 0);
        result = 31 * result + (_deviceProperties != null ? _deviceProperties.hashCode() : 0);
        result = 31 * result + (_drmLicenseAcquisitionHandler != null ? _drmLicenseAcquisitionHandler.hashCode() : 0);
        result = 31 * result + (_qosEnabled ? 1 : 0);
        result = 31 * result + (_offlineMode ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DRMAgentConfiguration{" +
                "_nativePlayerBufferSize=" + _nativePlayerBufferSize +
                ", _httpConnectionHelper=" + _httpConnectionHelper +
                ", _userAgent='" + _userAgent + '\'' +
                ", _httpConnectionTimeout=" + _httpConnectionTimeout +
                ", _httpConnectionDataTimeout=" + _httpConnectionDataTimeout +
                ", _httpsTrustAllSSLCertificates=" + _httpsTrustAllSSLCertificates +
                ", _numSecondsToIgnoreSameError=" + _numSecondsToIgnoreSameError +
                ", _ignoreMimetypeValidationErrors=" + _ignoreMimetypeValidationErrors +
                ", _contentCachePath='" + _contentCachePath + '\'' +
                ", _useHeadlessHLS=" + _useHeadlessHLS +
                ", _joinDomainFriendlyName='" + _joinDomainFriendlyName + '\'' +
                ", _deviceProperties=" + _deviceProperties +
                ", _drmLicenseAcquisitionHandler=" + _drmLicenseAcquisitionHandler +
                ", _qosEnabled=" + _qosEnabled +
                ", _offlineMode=" + _offlineMode +
                '}';
    }

    /**
     * Sets the agent in offline mode
     * @param offlineMode enabled offline mode or not
     */
    public void setOfflineMode(boolean offlineMode) {
        _offlineMode = offlineMode;
    }

    /**
     *
     * @return true if in offline mode, false if not - remember is defaults to false
     */
    public boolean isOfflineMode() {
        return _offlineMode;
    }


}
