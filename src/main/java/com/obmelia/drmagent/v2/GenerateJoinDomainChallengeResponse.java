/*
 * Immutable pair of the join domain challenge and the domain controller URL it is posted to. The
 * URL is kept as a plain string and is not parsed.
 */
package com.obmelia.drmagent.v2;

/**
 * A join domain challenge built by the native layer, and the domain controller it is sent to.
 */
public class GenerateJoinDomainChallengeResponse {
    /**
     * Both values are stored as given, and null is accepted for either.
     */
    private final String mChallenge;
    private final String mDomainControllerURL;

    /**
     * @param challenge the challenge to post
     * @param domainControllerURL the URL of the domain controller
     */
    public GenerateJoinDomainChallengeResponse(final String challenge, final String domainControllerURL) {
        mChallenge = challenge;
        mDomainControllerURL = domainControllerURL;
    }

    /**
     * @return the challenge to post
     */
    public String getChallenge() {
        return mChallenge;
    }

    /**
     * @return the URL of the domain controller
     */
    public String getDomainControllerURL() {
        return mDomainControllerURL;
    }
}
