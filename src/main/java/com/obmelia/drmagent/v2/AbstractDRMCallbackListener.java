package com.obmelia.drmagent.v2;

import java.net.URI;

/**
 * Simple abstract class allowing client app to only override the DRMCallbackListener methods they are interested in
 */
public abstract class AbstractDRMCallbackListener implements DRMCallbackListener {
    /** {@inheritDoc} */
    @Override
    public void errorReceived(final DRMError drmError, final URI uri) {
        // empty
    }

    /** {@inheritDoc} */
    @Override
    public String mediaDescriptorReceived(final String mediaDescriptorData, final URI uri) {
        // Returning null means the listener supplies no replacement descriptor; override only to
        // hand back different descriptor data.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void silentEntitlementAcquisitionInitiated(final AcquireLicenseRequest request) {
        // empty
    }
}
