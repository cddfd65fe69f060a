package com.obmelia.drmagent.v2;

import java.net.URI;

/**
 * Receives agent-wide events. Register it with {@link DRMAgent#addDRMCallbackListener(DRMCallbackListener)}.
 *
 * @see AbstractDRMCallbackListener
 */
public interface DRMCallbackListener {

    /**
     * Called when an error occurs outside a call made by the application, for example in the
     * native layer or during an asynchronous license acquisition.
     *
     * @param drmError the error
     * @param uri the content the error belongs to, may be null
     */
    void errorReceived(DRMError drmError, URI uri);

    /**
     * Called when a media descriptor (manifest or playlist) has been retrieved.
     *
     * @param mediaDescriptorData the descriptor
     * @param uri where it was retrieved from
     * @return a replacement descriptor, or null to keep it as it is
     */
    String mediaDescriptorReceived(String mediaDescriptorData, URI uri);

    /**
     * Called when the agent starts a license acquisition with no license acquisition handler from
     * the application.
     *
     * @param request the license request
     */
    void silentEntitlementAcquisitionInitiated(AcquireLicenseRequest request);
}
