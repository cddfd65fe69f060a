/*
 * Request to join a PlayReady domain. The data is fixed at construction and passed to
 * DRMUtilities.requireNonNull, while the optional custom data can be set or cleared later.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

/**
 * A request to join a PlayReady domain, built from the data that asks for the join (a join domain
 * initiator, or the license server's SOAP fault naming the domain).
 */
public class JoinDomainRequest {
    private final byte[] mData;
    private String mCustomData;

    /**
     * @param data the data describing the domain to join
     */
    public JoinDomainRequest(final byte[] data) {
        DRMUtilities.requireNonNull("data", data);
        // The array is kept by reference, not copied.
        mData = data;
    }

    /**
     * @return the data describing the domain to join
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * @return the custom data sent with the join, or null
     */
    public String getCustomData() {
        return mCustomData;
    }

    /**
     * @param customData the custom data sent with the join, may be null
     */
    public void setCustomData(final String customData) {
        // Passing null clears the custom data.
        mCustomData = customData;
    }
}
