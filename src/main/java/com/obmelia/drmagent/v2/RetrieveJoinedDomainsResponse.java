/*
 * Immutable pair of one joined domain's service identifier and account identifier, each kept as
 * the given string with no checks, so null is accepted for either.
 */
package com.obmelia.drmagent.v2;

/**
 * A PlayReady domain the device has joined.
 */
public class RetrieveJoinedDomainsResponse {
    private final String mServiceId;
    private final String mAccountId;

    /**
     * @param serviceId the service identifier of the domain
     * @param accountId the account identifier of the domain
     */
    public RetrieveJoinedDomainsResponse(final String serviceId, final String accountId) {
        mServiceId = serviceId;
        mAccountId = accountId;
    }

    /**
     * @return the service identifier of the domain
     */
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * @return the account identifier of the domain
     */
    public String getAccountId() {
        return mAccountId;
    }
}
