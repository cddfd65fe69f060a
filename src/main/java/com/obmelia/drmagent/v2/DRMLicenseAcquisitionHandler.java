package com.obmelia.drmagent.v2;

import java.net.URL;

/**
 * Carries out a license acquisition: sends the challenge to the license server and installs the
 * response through {@link DRMAgent#installEntitlement(InstallEntitlementRequest)}.
 *
 * @see com.obmelia.drmagent.v2.utils.AbstractDRMLicenseAcquisitionHandler
 */
public interface DRMLicenseAcquisitionHandler {

    /**
     * @return the DRM scheme this handler acquires licenses for
     */
    DRMScheme getRequiredDRMScheme();

    /**
     * Acquires a license.
     *
     * @param content the content the license is for, may be null
     * @param url the license server URL
     * @param challenge the license challenge
     */
    void acquireLicense(DRMContent content, URL url, String challenge);
}
