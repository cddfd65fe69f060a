/*
 * Mutable result of an entitlement install. The type and the returned buffer are filled in through
 * setters after construction, so both stay null until they are set.
 */
package com.obmelia.drmagent.v2;

/**
 * The outcome of installing an entitlement, with the data the native layer handed back (for
 * example the acknowledgement message to send to the license server).
 */
public class InstallEntitlementResponse {

    /**
     * What the install resulted in.
     */
    public enum InstallEntitlementResponseType {
        /**
         * The entitlement was installed.
         */
        SUCCESS,

        /**
         * The entitlement was installed and the server asks for an acknowledgement.
         */
        LICENSE_ACKNOWLEDGEMENT_REQUESTED,

        /**
         * The device has to join a domain first.
         */
        JOIN_DOMAIN_REQUIRED
    }

    /**
     * Starts as null, so a reader has to handle a response whose type was never set.
     */
    private InstallEntitlementResponseType mInstallEntitlementResponseType;
    /**
     * The buffer is stored and returned by reference, so a change made by either side is seen by
     * the other.
     */
    private byte[] mInstallEntitlementResponseBuffer;

    /**
     * @return the response type
     */
    public InstallEntitlementResponseType getInstallEntitlementResponseType() {
        return mInstallEntitlementResponseType;
    }

    /**
     * @param installEntitlementResponseType the response type
     */
    public void setInstallEntitlementResponseType(final InstallEntitlementResponseType installEntitlementResponseType) {
        mInstallEntitlementResponseType = installEntitlementResponseType;
    }

    /**
     * @return the data returned by the install, or null
     */
    public byte[] getInstallEntitlementResponseBuffer() {
        return mInstallEntitlementResponseBuffer;
    }

    /**
     * @param installEntitlementResponseBuffer the data returned by the install
     */
    public void setInstallEntitlementResponseBuffer(final byte[] installEntitlementResponseBuffer) {
        // Passing null clears the buffer, and the getter then returns null.
        mInstallEntitlementResponseBuffer = installEntitlementResponseBuffer;
    }

    @Override
    public String toString() {
        // Leaves the buffer out, so logging a response shows only its type.
        return "InstallEntitlementResponse{" +
                "mInstallEntitlementResponseType=" + mInstallEntitlementResponseType +
                '}';
    }
}
