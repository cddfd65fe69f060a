package com.obmelia.drmagent.v2;

/**
 * Simple abstract class allowing client app to only override the DRMContentListener methods they are
 * interested in
 */
public abstract class AbstractDRMContentListener implements DRMContentListener {

    /**
     * No-op default so subclasses override only the events they need; errors are silently dropped
     * unless overridden.
     */
    @Override
    public void error(final DRMError drmError) {
        // empty
    }

    /** {@inheritDoc} */
    @Override
    public void bitrateSwitch(final int oldBitrate, final int newBitrate) {
        // empty
    }
}
