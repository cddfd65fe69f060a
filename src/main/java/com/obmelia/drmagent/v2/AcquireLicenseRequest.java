package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.net.URI;

/**
 * Represents a request to acquire a license
 */
public class AcquireLicenseRequest {
    private final URI mURI;
    private String mCustomData;
    private String mlaUrlOverride;
    private DRMScheme mDRMScheme;
    private DRMLicenseAcquisitionHandler mDRMLicenseAcquisitionHandler;
    private boolean mUseAsync = true;
    private DRMContent mDRMContent;

    /**
     * Construction given DRMContent
     *
     * @param drmContent the DRM content
     */
    public AcquireLicenseRequest(DRMContent drmContent) {
        mDRMContent = drmContent;
        // The URI is fixed at construction from the content; a null drmContent throws here, so
        // every request always has a URI.
        mURI = drmContent.getOriginalContentURI();
    }

    /**
     * Constructor
     *
     * @param drmContent the DRM content
     * @param drmLicenseAcquisitionHandler the DRM license acquisition hander
     */
    public AcquireLicenseRequest(DRMContent drmContent, DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
        // Delegates so the content and URI are set the same way as in the one-argument
        // constructor.
        this(drmContent);
        mDRMLicenseAcquisitionHandler = drmLicenseAcquisitionHandler;
    }

    /**
     * Gets the URI for this request
     *
     * @return the URI
     */
    public URI getURI() {
        return mURI;
    }

    /**
     * Sets the custom data
     *
     * @param customData custom data
     */
    public void setCustomData(String customData) {
        // Custom data can't be cleared back to null once set; the null check rejects that.
        DRMUtilities.requireNonNull("customData", customData);

        mCustomData = customData;
    }

    /**
     * Sets a license acquisition URL override
     * @param url the URL override
     */
    public void setLaUrlOverride(String url) {
        // Like the other setters, null is rejected, so an override can't be removed once set.
        DRMUtilities.requireNonNull("laUrlOverride", url);
        mlaUrlOverride = url;
    }

    /**
     * @return the custom data
     */
    public String getCustomData() {
        return mCustomData;
    }


    /**
     *
     * @return null if no override is set.
     */
    public String getLaUrlOverride() {
        return mlaUrlOverride;
    }

    /**
     * @return the DRM content
     */
    public DRMContent getDRMContent() {
        return mDRMContent;
    }

    /**
     * Gets the DRM Scheme
     * @return the drm scheme set on this request, or if none was set, the drm scheme of the content object
     */
    public DRMScheme getDRMScheme() {
        // Falls back to the content's scheme on every call, so a later change to the content's
        // scheme shows through until setDRMScheme is called.
        return mDRMScheme == null ? mDRMContent.getDRMScheme() : mDRMScheme;
    }

    /**
     * Sets the DRM Scheme that the client is aware of
     *
     * @param drmScheme the drm scheme
     */
    public void setDRMScheme(DRMScheme drmScheme) {
        DRMUtilities.requireNonNull("drmScheme", drmScheme);
        mDRMScheme = drmScheme;
    }


    /**
     * @return the DRM license acquisition handler provided by the client, may be null
     */
    public DRMLicenseAcquisitionHandler getDRMLicenseAcquisitionHandler() {
        return mDRMLicenseAcquisitionHandler;
    }

    /**
     * Sets the license acquisition handler for this request
     * @param drmLicenseAcquisitionHandler the handler
     */
    public void setDRMLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
        // The constructor accepts a null handler, but this setter does not; a null handler can
        // only come from construction.
        DRMUtilities.requireNonNull("drmLicenseAcquisitionHandler", drmLicenseAcquisitionHandler);
        mDRMLicenseAcquisitionHandler = drmLicenseAcquisitionHandler;
    }

    @Override
    public String toString() {
        return "AcquireLicenseRequest{" +
                "mCustomData='" + mCustomData + '\'' + "mlaUrlOverride='" + mlaUrlOverride + '\'' +
                ", mURI=" + mURI +
                ", mDRMScheme=" + mDRMScheme +
                ", mDRMLicenseAcquisitionHandler=" + mDRMLicenseAcquisitionHandler +
                ", mDRMContent=" + mDRMContent +
                ", mUseAsync=" + mUseAsync +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AcquireLicenseRequest)) return false;

        final AcquireLicenseRequest that = (AcquireLicenseRequest) o;

        // Compares every field that hashCode uses, so equal requests always hash alike.
        if (mUseAsync != that.mUseAsync) return false;
        if (mCustomData != null ? !mCustomData.equals(that.mCustomData) : that.mCustomData != null) return false;
        if (mlaUrlOverride != null ? !mlaUrlOverride.equals(that.mlaUrlOverride) : that.mlaUrlOverride != null) return false;
        if (mDRMContent != null ? !mDRMContent.equals(that.mDRMContent) : that.mDRMContent != null) return false;
        if (mDRMLicenseAcquisitionHandler != null ? !mDRMLicenseAcquisitionHandler.equals(that.mDRMLicenseAcquisitionHandler) : that.mDRMLicenseAcquisitionHandler != null)
            return false;
        // Compares the stored scheme, not getDRMScheme(), so two requests whose effective scheme
        // is the same can still differ.
        if (mDRMScheme != that.mDRMScheme) return false;
        if (mURI != null ? !mURI.equals(that.mURI) : that.mURI != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field with the usual 31 multiplier; null fields add 0.
        int result = mURI != null ? mURI.hashCode() : 0;
        result = 31 * result + (mCustomData != null ? mCustomData.hashCode() : 0);
        result = 31 * result + (mlaUrlOverride != null ? mlaUrlOverride.hashCode() : 0);
        result = 31 * result + (mDRMScheme != null ? mDRMScheme.hashCode() : 0);
        result = 31 * result + (mDRMLicenseAcquisitionHandler != null ? mDRMLicenseAcquisitionHandler.hashCode() : 0);
        result = 31 * result + (mDRMContent != null ? mDRMContent.hashCode() : 0);
        result = 31 * result + (mUseAsync ? 1 : 0);
        return result;
    }

    /**
     * Sets whether this request should be performed synchronously or asynchronously, defaults to true
     *
     * @param flag true if it should be done asynchronously, false if done synchronously
     */
    public void setUseAsync(final boolean flag) {
        // Defaults to true, so callers must opt out explicitly for synchronous acquisition.
        mUseAsync = flag;
    }

    /**
     *
     * @return true if this should be done asynchronously, false if done synchronously - defaults to true
     */
    public boolean useAsync() {
        return mUseAsync;
    }
}
