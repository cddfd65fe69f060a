/*
 * Immutable pair of the API version and build date strings, set once in the constructor.
 */
package com.obmelia.drmagent.v2;

/**
 * The version of the agent's API and when it was built.
 */
public class DRMAgentVersionInfo {
    private final String mAPIVersion;
    private final String mAPIBuildDate;

    /**
     * @param apiVersion the API version
     * @param apiBuildDate the build date
     */
    public DRMAgentVersionInfo(final String apiVersion, final String apiBuildDate) {
        mAPIVersion = apiVersion;
        mAPIBuildDate = apiBuildDate;
    }

    /**
     * @return the API version
     */
    public String getAPIVersion() {
        return mAPIVersion;
    }

    /**
     * @return the build date
     */
    public String getAPIBuildDate() {
        return mAPIBuildDate;
    }

    @Override
    public String toString() {
        // Both values are printed in single quotes, so an empty value shows as '' and a null one
        // as 'null'.
        return "DRMAgentVersionInfo{" +
                "mAPIVersion='" + mAPIVersion + '\'' +
                ", mAPIBuildDate='" + mAPIBuildDate + '\'' +
                '}';
    }
}
